// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.cloud.storage.result;

import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.danale.video.sdk.platform.base.PlatformResult;

import java.util.List;

public class GetUserCloudInfoResult extends PlatformResult {

    private final List<UserCloudInfo> list;

    public GetUserCloudInfoResult(int requestId, List<UserCloudInfo> list) {
        super(requestId);
        this.list = list;
    }

    public List<UserCloudInfo> getUserCloudInfoList() {
        return list;
    }
}
