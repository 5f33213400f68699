/*
 * The anchor side for a sticker, with each constant paired with the integer used in the config
 * JSON, -1 through 3.
 */
package com.velvitra.sticker.overlay;

public enum Position {
    Undefine(-1),
    Top(0),
    Right(1),
    Bottom(2),
    Left(3);

    private int value = -1;

    Position(int value) {
        this.value = value;
    }

    /**
     * Maps an integer back to its constant. Any value outside -1 to 3, such as 4, returns null
     * rather than Undefine.
     */
    public static Position fromValue(int value) {
        Position position = null;
        switch (value) {
            case -1:
                position = Undefine;
                break;
            case 0:
                position = Top;
                break;
            case 1:
                position = Right;
                break;
            case 2:
                position = Bottom;
                break;
            case 3:
                position = Left;
                break;
        }

        return position;
    }
}
