/*
 * A right-eye sticker whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class EyeRightItem extends StickerItem {
    public EyeRightItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
