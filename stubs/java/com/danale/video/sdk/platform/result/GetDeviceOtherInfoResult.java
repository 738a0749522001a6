// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.result;

import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.DeviceOtherInfo;

import java.util.List;

public class GetDeviceOtherInfoResult extends PlatformResult {

    private final List<DeviceOtherInfo> list;

    public GetDeviceOtherInfoResult(int requestId, List<DeviceOtherInfo> list) {
        super(requestId);
        this.list = list;
    }

    public List<DeviceOtherInfo> getDeviceOtherInfos() {
        return list;
    }
}
