package com.zenlavex.homemate.callback.listener;

/**
 * Told when a device was deleted (cmd 162 or a delete reply).
 */
public interface DeviceDeletedListener extends com.zenlavex.homemate.callback.device.OnDeviceDeletedListener {
    void onDeviceDeleted(String uid, String deviceId);
}
