// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.result;

import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.Device;

import java.util.List;

public class GetDeviceListResult extends PlatformResult {

    private final List<Device> list;

    public GetDeviceListResult(int requestId, List<Device> list) {
        super(requestId);
        this.list = list;
    }

    public List<Device> getDeviceList() {
        return list;
    }
}
