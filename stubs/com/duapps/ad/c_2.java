package com.duapps.ad;

/**
 * Stand-in for the ad SDK's native ad listener: a(ad, info) ads loaded, a(ad) load failed,
 * b(ad) ad clicked.
 */
public interface c_2 {

    void a(e ad, a_2 info);

    void a(e ad);

    void b(e ad);
}
