/*
 * A mouth sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class MouthItem extends StickerItem {
    public MouthItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
