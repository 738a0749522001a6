package com.zenlavex.homemate.callback;

/**
 * Told when a device was deleted, so its status display can go.
 */
public interface DeviceStatusListener extends com.zenlavex.homemate.callback.device.OnDeviceDeletedListener {
    void onDeviceDeleted(String uid, String deviceId);
}
