/*
 * Fan-out point for sticker selection: listeners register once, and each dispatch calls every
 * registered listener in list order. A private type tag picks between onSelected for an object and
 * onSelectedByName for a name.
 */
package com.velvitra.app.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerSelectionHub {

    private List<StickerSelectionListener> listeners;

    public StickerSelectionHub() {
        listeners = new ArrayList<StickerSelectionListener>();
    }

    public interface StickerSelectionListener {
        void onSelected(View view, Object what);

        void onSelectedByName(View view, Object name);
    }

    private static final int TYPE_NAME = 1;
    private static final int TYPE_OBJECT = 2;

    public void dispatchSelected(View view, Object sticker) {
        dispatch(view, TYPE_OBJECT, sticker);
    }

    public void dispatchSelectedByName(View view, Object name) {
        dispatch(view, TYPE_NAME, name);
    }

    /**
     * Synchronized with addListener, so another thread cannot change the list during the loop.
     */
    private synchronized void dispatch(View view, int type, Object data) {
        for (StickerSelectionListener l : listeners) {
            if (type == TYPE_NAME) {
                l.onSelectedByName(view, data);
            } else {
                l.onSelected(view, data);
            }
        }
    }

    public synchronized void addListener(StickerSelectionListener l) {
        // Duplicates are ignored, so a listener is called once per dispatch.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
}
