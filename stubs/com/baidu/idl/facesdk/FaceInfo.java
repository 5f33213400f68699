// Stand-in for the native face SDK's FaceInfo (com.baidu.idl.facesdk): one tracked face.
package com.baidu.idl.facesdk;

public class FaceInfo {
    /**
     * x,y pairs in the pixels of the tracked image: 7 points (14 ints) for SDM_7PTS, 72 points
     * (144 ints) for CDNN.
     */
    public int[] landmarks;
    /**
     * Head angles in degrees; index 2 is the roll.
     */
    public float[] headPose;
}
