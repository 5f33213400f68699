/*
 * Parses the fields shared by every sticker entry: a file path joined onto the parent folder, a
 * scale, pixel offsets, a rotation flag and an anchor Position. Subclasses call this constructor
 * first and then read their own extra keys from the same JSON object.
 */
package com.velvitra.sticker.overlay;

import org.json.JSONObject;

public class StickerItem {
    private String path;
    private int offsetX = 0;
    private int offsetY = 0;
    private float scale = 1.0f;
    private Position position;
    private boolean rotatable = false;

    public StickerItem(String parentPath, JSONObject json) {
        try {
            // getString throws when "path" is missing, which skips every line below. All other
            // fields then keep their initializer values, and position stays null. The two strings
            // are joined with no separator added between them.
            this.path = parentPath + json.getString("path");
            this.scale = (float) json.optDouble("scale", 1.0f);
            this.offsetX = json.optInt("offset_x", 0);
            this.offsetY = json.optInt("offset_y", 0);
            // Read from the key "roatable"; JSON that uses any other key name leaves this false.
            this.rotatable = json.optBoolean("roatable", false);

            // A missing "position" gives -1 and so Undefine; a number outside -1 to 3 gives null
            // through fromValue.
            setPosition(Position.fromValue(json.optInt("position", -1)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public String getPath() {
        return path;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public boolean isRotatable() {
        return rotatable;
    }
}
