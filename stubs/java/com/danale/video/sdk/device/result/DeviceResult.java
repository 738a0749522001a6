// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;

public class DeviceResult {

    private final int requestId;
    private final DeviceCmd command;

    public DeviceResult(int requestId, DeviceCmd command) {
        this.requestId = requestId;
        this.command = command;
    }

    public int getRequestId() {
        return requestId;
    }

    public DeviceCmd getRequestCommand() {
        return command;
    }
}
