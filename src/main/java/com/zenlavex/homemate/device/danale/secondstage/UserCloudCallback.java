package com.zenlavex.homemate.device.danale.secondstage;

import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;

import java.util.List;

/**
 * Result of a query of the account's cloud recording services.
 */
public interface UserCloudCallback {
    void onUserCloudLoaded(List<UserCloudInfo> userCloudInfoList);

    void onUserCloudFailed(String error);
}
