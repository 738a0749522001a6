// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

public class LanDevice {

    private final String deviceId;

    public LanDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
