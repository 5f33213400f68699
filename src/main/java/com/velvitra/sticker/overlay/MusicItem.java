/*
 * A music entry whose fields all come from the StickerItem parser.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class MusicItem extends StickerItem {
    public MusicItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
