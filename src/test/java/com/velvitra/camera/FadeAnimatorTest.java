/*
 * Checks under Robolectric that FadeAnimator places a hidden mark at the given translation and
 * makes it visible, and that once the main looper has run two seconds of animation time the mark
 * is hidden again at scale 1.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FadeAnimatorTest {
    /**
     * The focus mark shows where it is placed and hides again, back at full scale, when its
     * animation ends.
     */
    @Test
    public void showPlacesMarkThenHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View mark = new View(activity);
        // Starting from GONE shows that show() itself makes the mark visible.
        mark.setVisibility(View.GONE);
        FadeAnimator animator = new FadeAnimator(mark);

        animator.show(40, 70);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(40f, mark.getTranslationX(), 0f);
        assertEquals(70f, mark.getTranslationY(), 0f);

        // Two seconds of looper time is enough for the animation to finish and run its end step.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(1f, mark.getScaleX(), 0f);
    }
}
