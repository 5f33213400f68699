package com.facebook.ads;

/**
 * Stand-in for an Audience Network load error: a code and a message.
 */
public class AdError {

    /**
     * An int here; in Audience Network NO_FILL is an AdError object.
     */
    public static final int NO_FILL = 1;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
