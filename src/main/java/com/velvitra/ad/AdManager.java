/*
 * Lazily created, process-wide singleton that hands out NativeAd2 objects by placement id,
 * building each NativeAd with the application context from VelviTraApp; the SparseArray lookup is
 * tried again under mLock before a new ad is built.
 */
package com.velvitra.ad;

import android.util.SparseArray;

import com.velvitra.app.VelviTraApp;

/**
 * 实现简单的广告管理器
 */
public class AdManager {

    /**
     * volatile so that a thread passing the unsynchronized null test sees a fully constructed
     * instance.
     */
    private static volatile AdManager sInstance;
    private SparseArray<NativeAd2> mAds;
    private final Object mLock = new Object();

    private AdManager() {
        mAds = new SparseArray<NativeAd2>(3);
    }

    public static AdManager getInstance() {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager();
                }
            }
        }
        return sInstance;
    }

    public NativeAd2 getAd(int pid) {
        NativeAd2 ad = mAds.get(pid);
        if (ad == null) {
            synchronized (mLock) {
                if (mAds.get(pid) == null) {
                    ad = new NativeAd(VelviTraApp.getAppContext(), pid);
                } else {
                    ad = mAds.get(pid);
                }
            }
        }
        return ad;
    }
}
