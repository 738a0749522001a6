// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.result;

import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.DeviceAddState;

import java.util.List;

public class GetDeviceAddStateResult extends PlatformResult {

    private final List<DeviceAddState> list;

    public GetDeviceAddStateResult(int requestId, List<DeviceAddState> list) {
        super(requestId);
        this.list = list;
    }

    public List<DeviceAddState> getDeviceState() {
        return list;
    }
}
