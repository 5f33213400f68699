package com.velvitra.camera.detect;

import com.baidu.idl.facesdk.FaceSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The preview frame is turned upright for tracking with the angle and mirror flag the camera
 * reports: -90 and 1 for the front camera, 90 and 0 for the back one.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameConversionTest {
    private static final int ROWS = 2, COLS = 4;

    private static byte[] grayFrame() {
        byte[] nv21 = new byte[ROWS * COLS * 3 / 2];
        for (int i = 0; i < ROWS * COLS; i++) {
            nv21[i] = (byte) (16 + 25 * i);
        }
        Arrays.fill(nv21, ROWS * COLS, nv21.length, (byte) 128);
        return nv21;
    }

    private static int[] convert(byte[] nv21, int angle, int mirror) {
        int[] argb = new int[ROWS * COLS];
        FaceSDK.getARGBFromYUVimg(nv21, argb, ROWS, COLS, angle, mirror);
        return argb;
    }

    @Test
    public void frontFrameIsTurnedAndMirroredBackFrameTurned() {
        int[] plain = convert(grayFrame(), 0, 0);
        int[] front = convert(grayFrame(), -90, 1);
        int[] back = convert(grayFrame(), 90, 0);
        // Upright frames are ROWS wide and COLS tall.
        for (int y = 0; y < COLS; y++) {
            for (int x = 0; x < ROWS; x++) {
                assertEquals(plain[(ROWS - 1 - x) * COLS + (COLS - 1 - y)], front[y * ROWS + x]);
                assertEquals(plain[(ROWS - 1 - x) * COLS + y], back[y * ROWS + x]);
            }
        }
    }

    @Test
    public void chromaIsReadVFirst() {
        byte[] nv21 = new byte[ROWS * COLS * 3 / 2];
        Arrays.fill(nv21, 0, ROWS * COLS, (byte) 81);
        for (int i = ROWS * COLS; i < nv21.length; i += 2) {
            nv21[i] = (byte) 240;
            nv21[i + 1] = (byte) 90;
        }
        int pixel = convert(nv21, 0, 0)[0];
        assertTrue(Integer.toHexString(pixel), (pixel >>> 24) == 0xff && ((pixel >> 16) & 0xff) > 0xe0
                && ((pixel >> 8) & 0xff) < 0x20 && (pixel & 0xff) < 0x20);
    }
}
