/*
 * Maps a filter name to a new GPUImage filter and wraps it in a GPUFilter; each call builds a
 * fresh, uninitialised filter, which needs init on the GL thread before it draws.
 */
package com.velvitra.filter.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * One filter per entry of R.array.filter_name; "Normal" and any other name draw the frame
 * unchanged.
 */
public class FilterFactory {

    public static GPUFilter createFilter(Context context, String name) {
        GPUImageFilter filter;
        // Matching is exact and case-sensitive, so "sepia" gets the default; a null name throws
        // NullPointerException.
        switch (name) {
            // Each case string must match an entry of R.array.filter_name exactly, or that entry
            // silently gets the plain filter.
            case "Sepia":
                filter = new GPUImageSepiaToneFilter();
                break;
            case "Grayscale":
                filter = new GPUImageGrayscaleFilter();
                break;
            case "Sketch":
                filter = new GPUImageSketchFilter();
                break;
            case "Toon":
                filter = new GPUImageToonFilter();
                break;
            case "Invert":
                filter = new GPUImageColorInvertFilter();
                break;
            case "Vignette":
                filter = new GPUImageVignetteFilter();
                break;
            case "Posterize":
                filter = new GPUImagePosterizeFilter();
                break;
            default:
                filter = new GPUImageFilter();
                break;
        }
        return new GPUFilter(filter);
    }
}
