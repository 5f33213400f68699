/*
 * A background layer sticker built entirely by the LayerItem constructor.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class BackgroundItem extends LayerItem {
    public BackgroundItem(String parentPath, JSONObject json) {
        super(parentPath, json);
    }
}
