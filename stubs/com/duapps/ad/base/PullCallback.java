package com.duapps.ad.base;

/**
 * Stand-in for the ad SDK's pull callback: onStart, then onResult(slot, result) or onError.
 */
public interface PullCallback<T> {

    void onStart();

    void onResult(int slot, T result);

    void onError(int errorCode, String errorMsg);
}
