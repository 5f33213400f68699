/*
 * Base for the background and foreground layers; it adds nothing to StickerItem.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class LayerItem extends StickerItem {
    public LayerItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
