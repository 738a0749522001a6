package com.zenlavex.homemate.device.home.fastcontrol;

/**
 * Told by a quick-control popup when it closed.
 */
public interface FastControlCallback {
    void onDismissed();
}
