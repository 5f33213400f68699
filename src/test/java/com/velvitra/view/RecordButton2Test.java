/*
 * Drives RecordButton2, RecordProgressBar and TickHandler with synthetic touches while advancing
 * the main looper's clock, so their delayed callbacks fire. One shared listener appends each
 * callback's name to calls and keeps the last reported duration, and each test asserts the exact
 * sequence. The behaviour checked: a short press takes a photo, and a longer hold starts
 * recording. Recording then ends on release or by itself after ten seconds, and a later release
 * adds nothing.
 */
package com.velvitra.view;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// instrumented, so the button's System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = "com.velvitra.view")
public class RecordButton2Test {

    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty list.
     * The first test clears it between its two presses.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the ms reported by the latest onRecordFinished. The asserts read it as milliseconds.
     */
    private int duration;
    private final RecordProgressBar.RecordListener listener = new RecordProgressBar.RecordListener() {
        @Override
        public void onRecordFinished(int d) {
            calls.add("finished");
            duration = d;
        }

        @Override
        public void onRecordStart() {
            calls.add("start");
        }

        @Override
        public void onPhotoTaken() {
            calls.add("photo");
        }
    };

    private RecordButton2 button() {
        RecordButton2 button = new RecordButton2(RuntimeEnvironment.getApplication());
        button.setListener(listener);
        return button;
    }

    private static void touch(RecordButton2 button, int action) {
        long now = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, skipping dispatch. The position is fixed at 50,50.
        button.onTouchEvent(MotionEvent.obtain(now, now, action, 50, 50, 0));
    }

    private static void hold(long ms) {
        // Advances the main looper's clock by ms and runs every message due by then. That is how a
        // press is held for a given time.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void quickReleaseTakesPhotoAndHoldRecordsUntilRelease() {
        RecordButton2 button = button();
        touch(button, MotionEvent.ACTION_DOWN);
        hold(150);
        touch(button, MotionEvent.ACTION_UP);
        // A 150 ms press ends before recording starts, so only the photo is reported.
        assertEquals("[photo]", calls.toString());

        calls.clear();
        touch(button, MotionEvent.ACTION_DOWN);
        hold(300);
        // By 300 ms the start has fired, so the photo/record threshold lies between 150 and 300
        // ms.
        assertEquals("[start]", calls.toString());
        hold(1000);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("[start, finished]", calls.toString());
        // The release comes 1300 ms after the finger went down. A duration of 1000 to 1150 means
        // it is counted from the start callback (at 150 to 300 ms), not from finger-down.
        assertTrue("duration " + duration, duration >= 1000 && duration <= 1150);
    }

    @Test
    public void holdingStopsItselfAfterTenSeconds() {
        RecordButton2 button = button();
        touch(button, MotionEvent.ACTION_DOWN);
        // After 10300 ms the recording has been stopped by the ten-second limit without any
        // release.
        hold(10300);
        assertEquals("[start, finished]", calls.toString());
        assertTrue("duration " + duration, duration >= 10000);
        // the finger-up after the automatic stop reports nothing more
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("[start, finished]", calls.toString());
    }

    @Test
    public void progressBarStartsOnlyFromTheLastDragAndStopsItselfAfterTenSeconds() {
        RecordProgressBar bar = new RecordProgressBar(RuntimeEnvironment.getApplication(), null);
        bar.setMode(true);
        bar.setListener(listener);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
        // Each event is followed by 100 ms, so the events land at 0, 100, 200, 300 and 400 ms and
        // the clock ends at 500. The first drag is released at 200, and the second is still held.
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            bar.onTouch(bar, MotionEvent.obtain(now, now, action, 50, 50, 0));
            hold(100);
        }
        // the released drag's start (due 500 ms after it) does not fire; the new drag's does
        hold(300);
        // At 800 ms nothing has fired, so the released drag's pending start was dropped at its
        // release.
        assertEquals("[]", calls.toString());
        hold(10200);
        // At 11000 ms the held drag has started and has been stopped by the ten-second limit.
        assertEquals("[start, finished]", calls.toString());
        assertTrue("duration " + duration, duration >= 10000);
        long now = SystemClock.uptimeMillis();
        bar.onTouch(bar, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("[start, finished]", calls.toString());
    }

    @Test
    public void tickerRestartedFromItsTickRunsOneChain() {
        final int[] ticks = {0};
        // The one-element array lets the listener, built before the handler exists, reach it
        // later.
        final TickHandler[] ticker = new TickHandler[1];
        ticker[0] = new TickHandler(android.os.Looper.getMainLooper(), new TickHandler.TickListener() {
            @Override
            public void onTick() {
                // Post-increment compares the old count, so only the first tick restarts the
                // ticker.
                if (ticks[0]++ == 0) {
                    ticker[0].startTicking(100, 100);
                }
            }
        });
        // Ticking begins at once and repeats every 100 ms. The first tick restarts it with a 100
        // ms delay. If the old chain kept running beside the new one, ticks would double and the
        // count would exceed 11.
        ticker[0].startTicking(0, 100);
        hold(1050);
        // Stops the chain once the 1050 ms are counted.
        ticker[0].cancel();
        // at 0, then every 100 ms up to 1000
        assertEquals(11, ticks[0]);
    }
}
