/*
 * Names the preview aspect ratios and picks a camera preview size for one of them. Each constant
 * parses its "w:h" text into integer width and height, and fromText maps text back to a constant.
 * getOptimalSize filters a camera's size list down to sizes of the requested ratio, picks one
 * under a height limit and memoizes the choice in a static map. While no ratio list is stored, it
 * also derives every reduced ratio the size list offers and saves them under the
 * "pref_surpport_ratio" preference, which getSupportedRatios reads back.
 */
package com.velvitra.camera;

import android.hardware.Camera;
import android.text.TextUtils;

import com.velvitra.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相机预览宽高比
 */
public enum AspectRatio {
    RATIO_16_9("16:9"),
    RATIO_1_1("1:1"),
    RATIO_4_3("4:3");

    /**
     * The two integer halves of ratioText, e.g. 4 and 3 for "4:3"; getOptimalSize tests each
     * camera size against them.
     */
    private int ratioWidth;
    private int ratioHeight;
    private String ratioText;
    /**
     * Shared by all constants, created on the first cache miss in getOptimalSize and never cleared
     * in this code.
     */
    private static Map<String, CameraSize> cache;

    AspectRatio(String ratioText) {
        // Text that is empty or does not split into exactly two parts falls back to 16:9; a
        // non-numeric half makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(ratioText) && ratioText.split(":").length == 2) {
            this.ratioText = ratioText;
            String[] array = ratioText.split(":");
            ratioWidth = Integer.valueOf(array[0]);
            ratioHeight = Integer.valueOf(array[1]);
        } else {
            ratioWidth = 16;
            ratioHeight = 9;
            this.ratioText = "16:9";
        }
    }

    /**
     * Matches the exact text, so "4:3" gives RATIO_4_3; null or any unknown text gives RATIO_16_9,
     * because equals(null) is false.
     */
    public static AspectRatio fromText(String text) {
        AspectRatio[] ratios = AspectRatio.values();
        int length = ratios.length;
        for (int i = 0; i < length; i++) {
            AspectRatio ratio = ratios[i];
            if (ratio.getRatioText().equals(text)) {
                return ratio;
            }
        }
        return RATIO_16_9;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public String getRatioText() {
        return ratioText;
    }

    /**
     * Returns null, not an empty array, while the preference is empty or unset. Otherwise it
     * returns the constants in declaration order whose text occurs anywhere in the stored
     * comma-separated string, tested with String.contains.
     */
    public static String[] getSupportedRatios() {
        String ratios = PrefUtils.getString("pref_surpport_ratio", "");
        String[] result = null;
        if (!TextUtils.isEmpty(ratios)) {
            List<String> list = new ArrayList<>();
            for (AspectRatio ratio : AspectRatio.values()) {
                if (ratios.contains(ratio.getRatioText())) {
                    list.add(ratio.getRatioText());
                }
            }
            result = list.toArray(new String[0]);
        }
        return result;
    }

    /**
     * 挑选相机尺寸
     */
    public static CameraSize getOptimalSize(List<Camera.Size> sizes, AspectRatio ratio, int maxPreviewHeight) {
        CameraSize optimalSize;
        // The cache is keyed by ratio text, height limit and size list, so another camera or limit
        // gets a size of its own.
        String key = ratio.getRatioText() + "/" + maxPreviewHeight;
        // Example key for RATIO_4_3, limit 720 and sizes 1440x1080 then 960x720:
        // "4:3/720,1440x1080,960x720". The list order is part of the key.
        for (Camera.Size size : sizes) {
            key += "," + size.width + "x" + size.height;
        }
        if (cache != null && cache.get(key) != null) {
            optimalSize = cache.get(key);
        } else {
            List<CameraSize> cameraSizes = new ArrayList<>();
            // Becomes true as soon as any ratio list has been stored, so ratio discovery runs only
            // on a cache miss while the preference is still empty.
            boolean fixedRatio = !"".equals(PrefUtils.getString("pref_surpport_ratio", ""));
            Set<String> supportedRatios = null;
            for (Camera.Size size : sizes) {
                // 保留与预设尺寸比例一致的尺寸
                if (size.width == size.height * ratio.getRatioWidth() / ratio.getRatioHeight()) {
                    cameraSizes.add(new CameraSize(size));
                }
                if (!fixedRatio) {
                    if (supportedRatios == null) {
                        supportedRatios = new HashSet<>();
                    }
                    // Reduces each size to its simplest ratio: 1280x720 has gcd 80 and gives
                    // "16:9", and 640x480 has gcd 160 and gives "4:3". The set drops duplicates.
                    int gcd = gcd(size.width, size.height);
                    supportedRatios.add(size.width / gcd + ":" + size.height / gcd);
                }
            }
            if (!fixedRatio && supportedRatios != null) {
                StringBuilder sb = new StringBuilder();
                for (String r : supportedRatios) {
                    sb.append(r).append(",");
                }
                // Drops the trailing comma. HashSet order is unspecified, so the stored list has
                // no fixed order.
                if (sb.lastIndexOf(",") != -1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                PrefUtils.putString("pref_surpport_ratio", sb.toString());
            }
            int matchingSizeCount = cameraSizes.size();
            // With no size of the ratio, the first entry of the list is used. chooseSize sorts the
            // list widest first, so this is the widest size. An empty list would make get(0)
            // throw.
            if (matchingSizeCount == 0) {
                optimalSize = new CameraSize(sizes.get(0));
            } else if (matchingSizeCount == 1) {
                optimalSize = cameraSizes.get(0);
            } else {
                optimalSize = null;
                // 取第一个高度不超过 maxPreviewHeight 的尺寸
                for (CameraSize size : cameraSizes) {
                    if (size.height <= maxPreviewHeight) {
                        optimalSize = size;
                        break;
                    }
                }
                if (optimalSize == null) {
                    // If every matching size is taller than maxPreviewHeight, the last (narrowest)
                    // is used.
                    optimalSize = cameraSizes.get(matchingSizeCount - 1);
                }
            }
            if (cache == null) {
                // A capacity of 2 is only the starting size; the map grows as more keys arrive.
                cache = new HashMap<>(2);
            }
            cache.put(key, optimalSize);
        }
        return optimalSize;
    }

    /**
     * 最大公约数
     * 辗转相除法
     */
    public static int gcd(int a, int b) {
        int temp;
        if (a >= b) {
            temp = a;
            a = b;
            b = temp;
        }
        return b % a != 0 ? gcd(a, b % a) : a;
    }
}
