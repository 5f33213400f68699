/*
 * A right-ear sticker that adds one integer, distance, read from the same JSON after the shared
 * StickerItem fields.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class EarRightItem extends StickerItem {
    private int distance;

    public EarRightItem(String parentPath, JSONObject json) {
        super(parentPath, json);

        try {
            // An absent or non-numeric "distance" key yields 0.
            this.setDistance(json.optInt("distance", 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
