// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.TimeInfo;

public class GetTimeInfoResult extends DeviceResult {

    private final TimeInfo value;

    public GetTimeInfoResult(int requestId, TimeInfo value) {
        super(requestId, DeviceCmd.getTimeInfo);
        this.value = value;
    }

    public TimeInfo getTimeInfo() {
        return value;
    }
}
