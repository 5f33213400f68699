// Stand-in for the face SDK's licence token source (com.baidu.faceplay): it makes no key.
package com.baidu.faceplay.facecore.detection;

public class FaceSDKLicense {
    /**
     * No licence is installed here, so there is no token to hand on.
     */
    public static String getToken() {
        return null;
    }
}
