// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.handler;

import com.danale.video.sdk.device.result.DeviceResult;

public interface DeviceResultHandler {

    void onSuccess(DeviceResult result);

    void onFailure(DeviceResult result, int errorCode);
}
