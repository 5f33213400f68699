/*
 * A head sticker that adds one integer, headNoseDistance, to the shared StickerItem fields.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class HeadItem extends StickerItem {
    private int headNoseDistance;

    public HeadItem(String parentPath, JSONObject json) {
        super(parentPath, json);

        try {
            // An absent or non-numeric "headNoseDistance" key yields 0.
            this.setHeadNoseDistance(json.optInt("headNoseDistance", 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getHeadNoseDistance() {
        return headNoseDistance;
    }

    public void setHeadNoseDistance(int headNoseDistance) {
        this.headNoseDistance = headNoseDistance;
    }
}
