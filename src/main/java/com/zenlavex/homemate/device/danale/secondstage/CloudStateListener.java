package com.zenlavex.homemate.device.danale.secondstage;

import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;

/**
 * What a camera screen hears about the camera's cloud recording: its state, the account's cloud
 * service, and notices or messages when a query fails.
 */
public interface CloudStateListener {
    void onCloudStateChanged(CloudStateInfo cloudStateInfo);

    void onUserCloudChanged(UserCloudInfo userCloudInfo);

    void onCloudNotice(String s);

    void onCloudMessage(String s);
}
