/*
 * A hand sticker that adds separate vertical and horizontal integer distances to the shared
 * StickerItem fields.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class HandItem extends StickerItem {
    private int vDistance;
    private int hDistance;

    public HandItem(String parentPath, JSONObject json) {
        super(parentPath, json);

        try {
            // The keys are "v_distance" and "h_distance"; each falls back to 0 when it is absent
            // or not numeric.
            this.setVDistance(json.optInt("v_distance", 0));
            this.setHDistance(json.optInt("h_distance", 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getVDistance() {
        return vDistance;
    }

    public void setVDistance(int vDistance) {
        this.vDistance = vDistance;
    }

    public int getHDistance() {
        return hDistance;
    }

    public void setHDistance(int hDistance) {
        this.hDistance = hDistance;
    }
}
