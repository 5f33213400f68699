/*
 * Decides when to pull one native ad batch for pre-parsing, pulls it and reports exposure
 * statistics for matching ads. triggerPreParse compares the stored last pre-parse time against the
 * configured pull interval and, once the interval has passed, pulls from the first configured
 * slot. pullSlot pulls at once from either the first configured slot or the last used slot. Both
 * paths share one result listener. That listener matches items against the pkgName field current
 * when the result arrives, and each trigger or pull call overwrites that field.
 */
package com.duapps.ad.c.strategy;

import android.content.Context;

import com.duapps.ad.base.AdLog;
import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.base.NativeWallPuller;
import com.duapps.ad.base.PullCallback;
import com.duapps.ad.base.SlotConfig;
import com.duapps.ad.nativead.NativeAdItem;
import com.duapps.ad.nativead.NativeAdResponse;
import com.duapps.ad.stats.ExposureStats;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.core.utils.PullUtils;

import java.util.Iterator;
import java.util.List;

/**
 * AD Tcpp 拉取类
 */
public class PreParsePuller {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PreParsePuller instance = null;
    private Context context;
    private StatsReporter statsReporter;
    private String pkgName;

    /**
     * For each returned item whose package equals pkgName and whose preParse flag is 1, reports an
     * exposure marked as pre-parse at the item's position. Start and error callbacks do nothing.
     */
    PullCallback<NativeAdResponse> listener = new PullCallback<NativeAdResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int slot, NativeAdResponse response) {
            if (response != null) {
                List<NativeAdItem> tcppAdItems = response.ads;
                if (tcppAdItems != null) {
                    int itemCount = tcppAdItems.size();
                    if (itemCount > 0) {
                        for (int i = 0; i < itemCount; i++) {
                            NativeAdItem tcppAdItem = tcppAdItems.get(i);
                            // When pkgName is null, as when StrategyPuller triggers with null,
                            // equals(null) is false, so nothing is reported.
                            if (tcppAdItem.pkgName != null && tcppAdItem.pkgName.equals(pkgName) && tcppAdItem.preParse == 1) {
                                ExposureStats stats = new ExposureStats(tcppAdItem);
                                stats.setPreParse(true);
                                statsReporter.report(stats, tcppAdItem.position);
                            }
                        }
                    }
                }
            }
        }


        @Override
        public void onError(int errorCode, String errorMsg) {
        }
    };

    private PreParsePuller(Context context) {
        this.context = context;
        statsReporter = new StatsReporter(context);
    }

    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold on to an Activity. Only the first caller's context is used.
     */
    public static PreParsePuller getInstance(Context mContext) {
        if (instance == null) {
            synchronized (PreParsePuller.class) {
                if (instance == null) {
                    instance = new PreParsePuller(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A pull interval of 0 turns pre-parsing off. A negative remaining delay resets the stored
     * time, and a zero delay pulls now. A positive delay does nothing, and the next periodic check
     * tries again.
     */
    public void triggerPreParse(String pkg) {
        pkgName = pkg;

        AdLog.info("TimerPuller", "Pull TriggerPreParseAd ... ");

        long pullInterval = AdPrefs.getPullInterval(context);
        if (pullInterval == 0) {
            return;
        }
        long lastParseTime = AdPrefs.getLastPreParseTime(context);
        long nextParseDelay = remainingDelay(lastParseTime, pullInterval);

        // The clock is earlier than the stored time, so the stored time is reset to now instead of
        // waiting on a bad value.
        if (nextParseDelay == -1) {
            AdPrefs.updatePreParseTime(context);
        } else if (nextParseDelay == 0) {
            pullNativeWall();
        }
    }

    /**
     * Example: interval 3600000 and last time 1000000 ms ago gives 2600000, so no pull. At exactly
     * 3600000 ms the else branch returns 0, which also triggers a pull.
     */
    private long remainingDelay(long lastTime, long cacheTime) {
        long delta = System.currentTimeMillis() - lastTime;
        if (delta < 0) {
            return -1;
        } else if (delta > cacheTime) {
            return 0;
        } else {
            return cacheTime - delta;
        }
    }

    /**
     * Updates the stored time before pulling, so the interval restarts even if the request fails.
     * If no slot is configured, nothing is pulled.
     */
    private void pullNativeWall() {
        if (PullUtils.isPullAllowed(context)) {
            AdLog.info("TimerPuller", "PullTcppNativeWall ... ");
            AdPrefs.updatePreParseTime(context);
            Iterator<Integer> ids = SlotConfig.getInstance(context).getSlotIds().iterator();
            if (ids.hasNext()) {
                NativeWallPuller.getInstance(context).pull(ids.next(), 1, listener, pkgName);
            }

        }
    }

    /**
     * 拉取一个广告位：fromStrategy 为 true 时取配置中的第一个广告位，否则取上次的广告位。
     */
    public void pullSlot(boolean fromStrategy, String pkg) {
        pkgName = pkg;
        int slotId = 0;
        if (fromStrategy) {
            Iterator<Integer> ids = SlotConfig.getInstance(context).getSlotIds().iterator();

            if (ids.hasNext()) {
                slotId = ids.next();
            }
        } else {
            slotId = AdPrefs.getLastSid(context);
        }
        // Neither source gave a slot (configured set empty, or no last slot stored), so the fixed
        // fallback id is used.
        if (slotId == 0) {
            //没有
            slotId = -19999;
        }
        NativeWallPuller.getInstance(context).pull(slotId, 1, listener, pkgName);
    }
}
