/*
 * Tests HorizontalListView under Robolectric by dragging its row of 20 items left by two item
 * widths and then tapping it. The check is that the scroll moved the children and that the click
 * listener gets the adapter position under the finger, not the child index. There is no window, so
 * the test sizes the list itself with layout, and touch builds single events at a fixed height.
 */
package com.velvitra.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is sent through dispatchTouchEvent rather than onTouchEvent, so the list's own
        // interception runs. y = 10 lies inside the 60 px height.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    private static void layout(View list) {
        // EXACTLY pins the list at 300 x 60. It is called again after the drag so the scroll
        // offset reaches the children's positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 60);
    }

    @Test
    public void dragScrollsTheRowAndATapClicksTheItemUnderIt() {
        final List<Integer> clicked = new ArrayList<>();
        HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication());
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        layout(list);
        // All 20 items are expected as children, so before any scroll the child index equals the
        // adapter position.
        assertEquals(20, list.getChildCount());
        // The left edge of the second child serves as one item's step, which assumes the first
        // child starts at 0.
        int itemWidth = list.getChildAt(1).getLeft();

        // The finger goes from 2.5 to 0.5 widths, a drag of two widths. With a 100 px step that is
        // 250, 150, 50.
        touch(list, MotionEvent.ACTION_DOWN, itemWidth * 2.5f);
        touch(list, MotionEvent.ACTION_MOVE, itemWidth * 1.5f);
        touch(list, MotionEvent.ACTION_MOVE, itemWidth * 0.5f);
        touch(list, MotionEvent.ACTION_UP, itemWidth * 0.5f);
        layout(list);
        // After moving two widths left, the first child should start near -2 x width, for example
        // -200, within 2 px.
        assertEquals(-itemWidth * 2, list.getChildAt(0).getLeft(), 2);

        // With the row shifted by two widths, x = 0.5 width falls on content at 2.5 widths, which
        // is item 2.
        touch(list, MotionEvent.ACTION_DOWN, itemWidth * 0.5f);
        touch(list, MotionEvent.ACTION_UP, itemWidth * 0.5f);
        // The click is expected only once the clock has passed the double-tap timeout. The extra
        // 10 ms keeps the clock clearly beyond it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 10, TimeUnit.MILLISECONDS);
        // Exactly one click, at position 2, means the drag itself produced no click.
        assertEquals("[2]", clicked.toString());
    }
}
