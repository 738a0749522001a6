// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.LanDevice;

import java.util.List;
public class SearchLanDeviceResult extends DeviceResult {

    private final List<LanDevice> value;

    public SearchLanDeviceResult(int requestId, List<LanDevice> value) {
        super(requestId, DeviceCmd.searchLanDevice);
        this.value = value;
    }

    public List<LanDevice> getLanDeviceList() {
        return value;
    }
}
