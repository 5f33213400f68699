package com.duapps.ad.nativead;

import java.util.List;

/**
 * Stand-in for a pulled ad list.
 */
public class NativeAdResponse {

    public List<NativeAdItem> ads;
}
