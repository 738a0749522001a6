// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.DeviceDetails;

public class GetDeviceDetailsResult extends DeviceResult {

    private final DeviceDetails value;

    public GetDeviceDetailsResult(int requestId, DeviceDetails value) {
        super(requestId, DeviceCmd.getDeviceDetail);
        this.value = value;
    }

    public DeviceDetails getDeviceDetails() {
        return value;
    }
}
