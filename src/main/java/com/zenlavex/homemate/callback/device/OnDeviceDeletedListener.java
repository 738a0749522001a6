package com.zenlavex.homemate.callback.device;

/**
 * Told when a device was deleted (cmd 162).
 */
public interface OnDeviceDeletedListener {
    void onDeviceDeleted(String uid, String deviceId);
}
