// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.cloud.storage.entity;

import com.danale.video.sdk.cloud.storage.constant.CloudState;

public class CloudStateInfo {

    private final String deviceId;
    private final CloudState cloudState;

    public CloudStateInfo(String deviceId, CloudState cloudState) {
        this.deviceId = deviceId;
        this.cloudState = cloudState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CloudState getCloudState() {
        return cloudState;
    }
}
