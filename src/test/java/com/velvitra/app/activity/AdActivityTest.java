/*
 * Checks the ad screen and the wrapped native ad. open builds AdActivity with the given intent and
 * takes it through setup. The first test looks at the ad image's measured size and whether the
 * default ad view shows, with and without an ad_sid extra, and then closes the screen with back.
 * The second test loads a wrapped ad twice and counts the error callbacks.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.faceswap.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private static AdActivity open(Intent intent) {
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void showsAssetAtScreenWidthAndDefaultOnlyWithoutAdSid() {
        // img_id 0 selects the asset ad/0.jpg.
        AdActivity plain = open(new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("img_id", 0));
        ImageView image = (ImageView) plain.findViewById(R.id.img_ad);
        assertNotNull(image.getDrawable());
        // The image is expected to take the full display width in pixels.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // ad/0.jpg is 720x360
        assertEquals(width, image.getMeasuredWidth());
        // 720x360 is a 2:1 ratio, so the height is half the width; for example, 720 px wide gives
        // 360 px high.
        assertEquals(width / 2, image.getMeasuredHeight());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.ad_defalut).getVisibility());

        AdActivity withAd = open(new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("img_id", 0).putExtra("ad_sid", 137968));
        // With an ad_sid extra, the default ad view is hidden.
        assertEquals(View.GONE, withAd.findViewById(R.id.ad_defalut).getVisibility());
        withAd.findViewById(R.id.btn_back).performClick();
        // The back click is acted on only once the main looper runs its posted work.
        ShadowLooper.idleMainLooper();
        assertTrue(withAd.isFinishing());
    }

    /** After a load ends in an error, a later load asks for an ad again. */
    @Test
    public void wrappedAdLoadsAgainAfterAnError() {
        // A one-element array lets the anonymous listener change the count, because a captured
        // local must be effectively final.
        final int[] errors = new int[1];
        com.duapps.ad.nativead.NativeAdFBWrapper ad = new com.duapps.ad.nativead.NativeAdFBWrapper(
                RuntimeEnvironment.getApplication(), "placement", 1);
        ad.setListener(new com.duapps.ad.nativead.NativeAdListener() {
            @Override
            public void onAdError(int errorCode, String errorMessage) {
                errors[0]++;
            }

            @Override
            public void onAdLoaded(com.duapps.ad.nativead.NativeAdFBWrapper wrapper, boolean isCached) {
            }

            @Override
            public void onAdClicked(com.duapps.ad.nativead.NativeAdFBWrapper wrapper) {
            }
        });
        ad.load();
        // Idling delivers this load's error before the next load starts, so each load reports on
        // its own.
        ShadowLooper.idleMainLooper();
        ad.load();
        ShadowLooper.idleMainLooper();
        // Two errors mean the second load asked for an ad again instead of staying silent.
        assertEquals(2, errors[0]);
    }
}
