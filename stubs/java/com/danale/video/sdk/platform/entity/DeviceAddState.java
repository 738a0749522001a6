// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.entity;

import com.danale.video.sdk.platform.constant.AddType;
import com.danale.video.sdk.platform.constant.OnlineType;

public class DeviceAddState implements java.io.Serializable {

    private final String deviceId;
    private final AddType addType;
    private final OnlineType onlineType;
    private final String ownerName;

    public DeviceAddState(String deviceId, AddType addType, OnlineType onlineType, String ownerName) {
        this.deviceId = deviceId;
        this.addType = addType;
        this.onlineType = onlineType;
        this.ownerName = ownerName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AddType getAddType() {
        return addType;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
