/*
 * A nose sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class NoseItem extends StickerItem {
    public NoseItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
