// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.cloud.storage.entity;

import com.danale.video.sdk.cloud.storage.constant.UseType;

public class UserCloudInfo {

    private final UseType useType;

    public UserCloudInfo(UseType useType) {
        this.useType = useType;
    }

    public UseType getUseType() {
        return useType;
    }
}
