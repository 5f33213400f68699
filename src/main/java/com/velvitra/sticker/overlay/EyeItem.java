/*
 * An eye sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class EyeItem extends StickerItem {
    public EyeItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
