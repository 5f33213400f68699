/*
 * A left-eye sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class EyeLeftItem extends StickerItem {
    public EyeLeftItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
