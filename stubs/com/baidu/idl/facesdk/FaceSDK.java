// Stand-in for the native face SDK (com.baidu.idl.facesdk): the licence check always refuses;
// the NV21 to ARGB conversion is done for real.
package com.baidu.idl.facesdk;

public class FaceSDK {
    public enum AlignMethodType {
        SDM_7PTS, CDNN
    }

    public enum ParsMethodType {
        NOT_USE
    }

    public enum ImgType {
        ARGB
    }

    /**
     * No licence server answers here, so authorization never succeeds.
     */
    public static boolean isAuthoritySucceeded() {
        return false;
    }

    /**
     * Converts an NV21 frame of rows x cols into ARGB pixels, turned clockwise by angle degrees
     * (90, 180, 270 or -90) and then mirrored left to right when mirror is 1. A quarter turn
     * gives an image cols tall and rows wide.
     */
    public static void getARGBFromYUVimg(byte[] yuv, int[] argb, int rows, int cols, int angle, int mirror) {
        int rotation = (angle % 360 + 360) % 360;
        int outWidth = rotation == 90 || rotation == 270 ? rows : cols;
        int frameSize = rows * cols;
        for (int y = 0; y < rows; y++) {
            int uvIndex = frameSize + (y >> 1) * cols;
            for (int x = 0; x < cols; x++) {
                int luma = Math.max((yuv[y * cols + x] & 0xff) - 16, 0);
                int v = (yuv[uvIndex + (x & ~1)] & 0xff) - 128;
                int u = (yuv[uvIndex + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(1192 * luma + 1634 * v);
                int g = clamp(1192 * luma - 833 * v - 400 * u);
                int b = clamp(1192 * luma + 2066 * u);

                int dx;
                int dy;
                switch (rotation) {
                    case 90:
                        dx = rows - 1 - y;
                        dy = x;
                        break;
                    case 180:
                        dx = cols - 1 - x;
                        dy = rows - 1 - y;
                        break;
                    case 270:
                        dx = y;
                        dy = cols - 1 - x;
                        break;
                    default:
                        dx = x;
                        dy = y;
                        break;
                }
                if (mirror == 1) {
                    dx = outWidth - 1 - dx;
                }
                argb[dy * outWidth + dx] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
