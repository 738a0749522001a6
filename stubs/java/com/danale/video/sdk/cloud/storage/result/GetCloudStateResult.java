// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.cloud.storage.result;

import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.platform.base.PlatformResult;

import java.util.List;

public class GetCloudStateResult extends PlatformResult {

    private final List<CloudStateInfo> list;

    public GetCloudStateResult(int requestId, List<CloudStateInfo> list) {
        super(requestId);
        this.list = list;
    }

    public List<CloudStateInfo> getCloudStateInfoList() {
        return list;
    }
}
