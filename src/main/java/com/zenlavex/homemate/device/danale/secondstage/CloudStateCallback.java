package com.zenlavex.homemate.device.danale.secondstage;

import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;

import java.util.List;

/**
 * Result of a cloud recording state query.
 */
public interface CloudStateCallback {
    void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList);

    void onCloudStateFailed(String error);
}
