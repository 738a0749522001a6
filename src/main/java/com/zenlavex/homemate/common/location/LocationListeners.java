/*
 * Callback contract for reporting that location is unavailable or has failed.
 */
package com.zenlavex.homemate.common.location;

/**
 * 定位回调.
 */
public interface LocationListeners {

    interface LocationCallback {
        //定位结果码为352时回调
        void onLocationUnavailable();

        //定位失败
        void onLocationError(int resule);
    }
}
