package com.velvitra.sticker.overlay;

import org.json.JSONObject;

/**
 * Layer item from the "fg" entry of a set's config; adds no fields.
 */
public class ForegroundItem extends LayerItem {
    public ForegroundItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
