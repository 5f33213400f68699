/*
 * Adds four padding values and a list of integer landmark indices on top of the shared StickerItem
 * fields. The pads are read before the landmarks, so the pads survive when landmark parsing fails.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class FaceSwapItem extends StickerItem {
    private double leftPad;
    private double topPad;
    private double rightPad;
    private double bottomPad;

    private int[] landmarks;

    public FaceSwapItem(String parentPath, JSONObject json) {
        super(parentPath, json);

        try {
            // Each pad key falls back to 0.0 when it is absent or not numeric.
            this.setLeftPad(json.optDouble("fSwapLPad", 0.0));
            this.setTopPad(json.optDouble("fSwapTPad", 0.0));
            this.setRightPad(json.optDouble("fSwapRPad", 0.0));
            this.setBottomPad(json.optDouble("fSwapBPad", 0.0));

            // "lm" is a comma-separated list of integers, e.g. "1,5,9" becomes {1, 5, 9}. A
            // missing or empty value splits to one empty string, and parseInt then throws. A space
            // after a comma, as in "1, 5", also throws.
            String[] lmks = json.optString("lm", "").split(",");
            int[] landmarks = new int[lmks.length];
            for (int i = 0; i < lmks.length; i++) {
                landmarks[i] = Integer.parseInt(lmks[i]);
            }

            this.setLandmarks(landmarks);
        } catch (Exception ex) {
            // After a parse failure the pads keep the values already set, but landmarks stays
            // null, so callers must check getLandmarks for null.
            ex.printStackTrace();
        }
    }

    public double getLeftPad() {
        return leftPad;
    }

    public void setLeftPad(double leftPad) {
        this.leftPad = leftPad;
    }

    public double getTopPad() {
        return topPad;
    }

    public void setTopPad(double topPad) {
        this.topPad = topPad;
    }

    public double getRightPad() {
        return rightPad;
    }

    public void setRightPad(double rightPad) {
        this.rightPad = rightPad;
    }

    public double getBottomPad() {
        return bottomPad;
    }

    public void setBottomPad(double bottomPad) {
        this.bottomPad = bottomPad;
    }

    public int[] getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(int[] landmarks) {
        this.landmarks = landmarks;
    }
}
