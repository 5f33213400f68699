package com.duapps.ad.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashSet;

/**
 * Stand-in for the ad SDK's placement registry: the slot (placement) ids the app registered at
 * init, and the device description sent with requests.
 */
public class SlotConfig {

    private static SlotConfig instance;
    private final HashSet<Integer> slotIds = new HashSet<Integer>();

    public static synchronized SlotConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SlotConfig();
        }
        return instance;
    }

    synchronized void add(int slotId) {
        slotIds.add(slotId);
    }

    public synchronized HashSet<Integer> getSlotIds() {
        return new HashSet<Integer>(slotIds);
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.SDK_INT + ","
                + metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
