/*
 * Wraps a FaceSDK FaceTracker that finds faces in ARGB frames. getInstance shares one detector and
 * rebuilds it when a different align method is requested. track checks SDK authorization, ending
 * the process on failure. It then returns the tracked faces, or null when there are none.
 */
package com.velvitra.camera.detect;

import android.content.Context;

import com.baidu.faceplay.facecore.detection.FaceSDKLicense;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.velvitra.utils.LogUtils;
import com.velvitra.utils.ToggleState;

public class FaceDetector {
    private static FaceDetector instance = null;

    public static FaceDetector getInstance(final Context context,
                                           final FaceSDK.AlignMethodType alignType){
        // The same align type reuses the tracker. Any other type replaces the shared instance,
        // while earlier callers keep their old object.
        if(instance == null || instance.alignType != alignType){
            instance = new FaceDetector(context, alignType);
        }

        return instance;
    }

    private FaceTracker tracker;
    private Context context;
    public FaceDetector(final Context context){
        this(context, FaceSDK.AlignMethodType.SDM_7PTS);
    }

    private FaceSDK.AlignMethodType alignType;
    public FaceDetector(final Context context,
                        final FaceSDK.AlignMethodType alignType){
        this.context = context;
        this.alignType = alignType;
        // The tracker is built from the app assets and the license token, with parsing set to
        // NOT_USE.
        tracker = new FaceTracker(this.context.getAssets(), this.context, "ipcs_velvitra",
                FaceSDKLicense.getToken(),
                alignType,
                FaceSDK.ParsMethodType.NOT_USE);

        tracker.set_isFineAlign(false);//是否精关键点
        tracker.set_isVerifyLive(false); //是否是活体
        tracker.set_min_face_size(100); //人脸最小尺寸
    }

    private static ToggleState lock = new ToggleState();
    private static boolean authorized = false;
    public static boolean isAuthorized(){
        // Only a successful result is cached, so while unauthorized each call asks the SDK again.
        if(!authorized){
            authorized = FaceSDK.isAuthoritySucceeded();
        }

        return authorized;
    }

    /**
     * 跟踪人脸
     * @param pixels ARGB像素
     * @param width 宽度
     * @param height 高度
     */
    public FaceInfo[] track(final int[] pixels, final int width, final int height){

        FaceInfo[] faceInfos = null;

        if(!isAuthorized()){
            LogUtils.logWarning("FaceDetector", "track error! FaceSDK is not Authenticated!");
            // System.exit ends the whole process, so nothing is returned here.
            System.exit(1);
        } else {
            this.tracker.track(pixels, height, width, FaceSDK.ImgType.ARGB.ordinal(), 2);

            //得到人脸信息
            faceInfos = tracker.get_TrackedFaceInfo();
            // An empty array becomes null, so callers need to check only for null.
            if(faceInfos == null || faceInfos.length <= 0){
                faceInfos = null;
            }
        }

        return faceInfos;
    }
}
