/*
 * A cheek sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class CheekItem extends StickerItem {
    public CheekItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
