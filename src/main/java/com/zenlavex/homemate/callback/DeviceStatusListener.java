package com.zenlavex.homemate.callback;

/**
 * Told when a device was deleted, so its status display can go.
 */
public interface DeviceStatusListener {
    void onDeviceDeleted(String uid, String deviceId);
}
