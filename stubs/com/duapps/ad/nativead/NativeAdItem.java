package com.duapps.ad.nativead;

/**
 * Stand-in for one ad of a pulled ad list: the advertised package, whether it is to be
 * pre-parsed (1), and its position in the list.
 */
public class NativeAdItem {

    public String pkgName;
    public int preParse;
    public int position;
}
