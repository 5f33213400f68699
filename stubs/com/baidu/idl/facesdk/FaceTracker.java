// Stand-in for the native face SDK's tracker (com.baidu.idl.facesdk). The engine's models are not
// here: it keeps its settings and finds no faces.
package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

public class FaceTracker {
    private FaceSDK.AlignMethodType alignType;
    private boolean fineAlign;
    private boolean verifyLive;
    private int minFaceSize;
    private FaceInfo[] trackedFaces;

    public FaceTracker(AssetManager assets, Context context, String apiKey, String token,
                       FaceSDK.AlignMethodType alignType, FaceSDK.ParsMethodType parsType) {
        this.alignType = alignType;
    }

    public void set_isFineAlign(boolean fineAlign) {
        this.fineAlign = fineAlign;
    }

    public void set_isVerifyLive(boolean verifyLive) {
        this.verifyLive = verifyLive;
    }

    public void set_min_face_size(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /**
     * Each call replaces the last result; without the engine no face is found.
     */
    public int track(int[] pixels, int rows, int cols, int imgType, int maxFaces) {
        trackedFaces = null;
        return 0;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return trackedFaces;
    }
}
