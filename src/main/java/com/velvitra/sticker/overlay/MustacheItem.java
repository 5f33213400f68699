/*
 * A mustache sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class MustacheItem extends StickerItem {
    public MustacheItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
