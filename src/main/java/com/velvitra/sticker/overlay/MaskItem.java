/*
 * A mask sticker that adds two integers, a size and a distance, to the shared StickerItem fields.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class MaskItem extends StickerItem {
    private int maskSize;
    private int maskDistance;

    public MaskItem(String parentPath, JSONObject json) {
        super(parentPath, json);

        try {
            // The keys are "maskSize" and "maskDistance"; each falls back to 0 when it is absent
            // or not numeric.
            this.setMaskSize(json.optInt("maskSize", 0));
            this.setMaskDistance(json.optInt("maskDistance", 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getMaskSize() {
        return maskSize;
    }

    public void setMaskSize(int maskSize) {
        this.maskSize = maskSize;
    }

    public int getMaskDistance() {
        return maskDistance;
    }

    public void setMaskDistance(int maskDistance) {
        this.maskDistance = maskDistance;
    }
}
