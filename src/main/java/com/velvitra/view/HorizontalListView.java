/*
 * Keeps one child per adapter item and lays them out edge to edge, shifted left by scrollOffset.
 * Touches go through a GestureDetector whose callbacks change scrollOffset or start the Scroller
 * and then ask for layout. onLayout does all the positioning: it rebuilds the children when
 * dataChanged is set, measures them, derives maxOffset, reads the running fling, clamps the offset
 * and places each child. While a fling is running, each layout posts the next one, so the
 * animation advances one layout pass at a time.
 */
package com.velvitra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter views that scrolls sideways by drag and fling; a tap on an item goes to the
 * OnItemClickListener. Every item is kept as a child, so the lists it shows stay short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; 0 puts the first item at the left edge. Gestures may push it
     * out of range, but onLayout clamps it to 0..maxOffset before anything is placed.
     */
    private int scrollOffset;
    /**
     * Total measured width of the children minus this view's width, never below 0. For example,
     * items adding up to 900 px in a 360 px wide view give 540; items narrower than the view give
     * 0, so nothing scrolls.
     */
    private int maxOffset;
    /**
     * Used directly as a child index, which matches the adapter position because every item is a
     * child, in order.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Set by setAdapter and the data observer, and cleared by onLayout once it has rebuilt the
     * children from the adapter.
     */
    private boolean dataChanged;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the flag and asks for layout; the children are actually rebuilt in the
            // next onLayout.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is rebuilt in the same way as a changed one.
            onChanged();
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running fling, so touching the row catches it where it is.
            scroller.forceFinished(true);
            // Returning true on the down event makes dispatchTouchEvent report the gesture as
            // handled, so this view keeps receiving the rest of it.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so dragging the finger left gives a
            // positive value and moves the content left. The range is not checked here; onLayout
            // clamps it.
            scrollOffset += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling (negative velocityX) has to
            // increase the offset. The fling is bounded to 0..maxOffset on x, and y stays at 0.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The event's coordinates and the children's hit rects are both in this view's
            // coordinates, since onLayout places the children in that space.
            Rect hit = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hit);
                if (hit.contains((int) e.getX(), (int) e.getY())) {
                    // The child index i is passed as the adapter position and used to look up the
                    // item id.
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            // A tap on no child, for example past the last item, is left unhandled.
            return false;
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Stops the old adapter's changes from triggering layouts here.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Drops the old adapter's children so they are never offered as convert views to the new
        // one, and returns the row to its start.
        removeAllViewsInLayout();
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The selection is resolved as a child index, giving null when nothing has been selected.
        return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition);
    }

    /**
     * Scrolls the row so the item at position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        View child = getChildAt(position);
        if (child != null) {
            // getLeft is the child's current x, which is -scrollOffset plus the widths before it.
            // Adding it moves that child to x = 0; for example, offset 100 and left 250 give 350.
            // A child near the end stops at maxOffset after clamping, and a missing child changes
            // only the stored selection.
            scrollOffset += child.getLeft();
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The items may be clickable themselves, so the gestures are read before they see them.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The gesture result is combined with the children's, so the event counts as handled if
        // either side took it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            dataChanged = false;
            // Rebuilding asks the adapter for every position, which is why the row suits short
            // lists only.
            int count = adapter.getCount();
            // Old children go back to the adapter as convert views for the same positions.
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                // Old child i is offered as the convert view for position i. Positions past the
                // old count get null, and any extra old children are dropped.
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without layout params gets wrap-content width and full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Adds the child during layout without requesting another layout.
                addViewInLayout(child, -1, params, true);
            }
        }
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed positive width is measured exactly; any other width is left unspecified so
            // the child chooses its own, while its height may be at most the row's.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            totalWidth += child.getMeasuredWidth();
        }
        maxOffset = Math.max(0, totalWidth - (right - left));
        // While a fling runs, the scroller's position replaces the offset on every layout pass.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centers each child vertically; for example, a row 200 px high and a child 120 px
            // high give a top of 40.
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (!scroller.isFinished()) {
            // Each layout during a fling posts another one, so the row keeps moving until the
            // scroller finishes; the pass after it stops posts nothing more.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
