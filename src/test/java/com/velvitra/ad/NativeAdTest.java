package com.velvitra.ad;

import com.velvitra.network.ApiManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @BeforeClass
    public static void serverOnThisMachine() {
        // VelviTraApp fetches its data at start; keep that off any outside host.
        System.setProperty(ApiManager.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    @Test
    public void loadsReportTheErrorAndNeverFill() {
        final List<String> events = new ArrayList<String>();
        NativeAd2 ad = AdManager.getInstance().getAd(137968);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd2 ad, AdResult result) {
                events.add("loaded");
            }

            @Override
            public void onAdError(NativeAd2 ad) {
                events.add("error");
            }

            @Override
            public void onAdClicked(NativeAd2 ad) {
                events.add("clicked");
            }
        });
        ad.loadAd();
        ad.startLoad();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("error", "error"), events);
    }
}
