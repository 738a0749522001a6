/*
 * Single-method callback that hands a chosen UpgradeStatus to its caller.
 */
package com.zenlavex.homemate.device.hub;

/**
 * Hub的回调
 */
public interface HubCallback {
    void onSelect(UpgradeStatus updateStatus);
}
