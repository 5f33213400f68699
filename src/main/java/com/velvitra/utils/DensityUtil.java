package com.velvitra.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvitra.app.VelviTraApp;

import java.lang.reflect.Method;

/**
 * 常用尺寸转换工具
 */
public class DensityUtil {

    /**
     * Cached once and reused; on API 13 it caches getRealHeight and on 14 to 16 getRawHeight,
     * reflecting on the Display class.
     */
    private static Method displayHeightMethod = null;

    public static int getScreenWidth() {
        Context context = VelviTraApp.getAppContext();
        // Returns 0 when the application context is not yet set; getScreenHeight has no such
        // guard.
        if (context == null) {
            return 0;
        }
        DisplayMetrics displaymetrics = context.getResources()
                .getDisplayMetrics();
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight() {
        Context context = VelviTraApp.getAppContext();
        int sdkVer = Build.VERSION.SDK_INT;
        DisplayMetrics displaymetrics = context.getResources()
                .getDisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight;
        // 按系统版本选择获取屏幕真实高度的方式，失败时退回 displaymetrics.heightPixels
        if (sdkVer < 13) {
            screenHeight = displaymetrics.heightPixels;
        }
        else if (sdkVer == 13) {
            try {
                if (displayHeightMethod == null) {
                    displayHeightMethod = display.getClass().getMethod(
                            "getRealHeight");
                }
                screenHeight = (Integer) displayHeightMethod.invoke(display);
            } catch (Exception e) {
                screenHeight = displaymetrics.heightPixels;
            }
        }
        else if (sdkVer > 13 && sdkVer < 17) {
            try {
                if (displayHeightMethod == null) {

                    displayHeightMethod = display.getClass().getMethod(
                            "getRawHeight");
                }
                screenHeight = (Integer) displayHeightMethod.invoke(display);
            } catch (Exception e) {
                screenHeight = displaymetrics.heightPixels;
            }
        }
        else {

            try {
                Point realSize = new Point();
                // API 17 and later report the full physical height through getRealSize.
                Display.class.getMethod("getRealSize", Point.class).invoke(
                        display, realSize);
                screenHeight = realSize.y;
            } catch (Exception e) {
                screenHeight = displaymetrics.heightPixels;
            }
        }
        return screenHeight;
    }


    /**
     * Converts density independent pixels to device specific pixels.
     *
     * @return A float value to represent Px equivalent to Dp value
     */
    public static float dpToPx(float dp) {
        return dp * getDensity();
    }

    /**
     * Returns the display density scale factor.
     *
     * @return The device density
     */
    public static float getDensity() {
        Context appCtx = VelviTraApp.getAppContext();
        return appCtx.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts density-independent pixels to device specific px, rounding
     * to the nearest integer.
     *
     * @return The integer representation of the Px value
     */
    public static int dpToPxRounded(float dp) {
        // The result rounds half up, e.g. 12 dp at density 1.5 gives 18.
        Context appCtx = VelviTraApp.getAppContext();
        DisplayMetrics metrics = appCtx.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /**
     * Converts density-independent pixels to device specific px.
     *
     * @return The integer representation of the Px value
     */
    public static int dpToPxInt(float dp) {
        Context appCtx = VelviTraApp.getAppContext();
        DisplayMetrics metrics = appCtx.getResources().getDisplayMetrics();
        // Adding 0.5 then truncating rounds positive values but not negative ones, e.g. -1 dp at
        // density 1.5 gives -1 rather than -2.
        return (int) (dp * metrics.density + 0.5f);
    }
}
