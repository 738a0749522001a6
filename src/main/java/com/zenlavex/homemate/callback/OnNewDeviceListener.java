package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;

/**
 * Told about a device or camera that joined (cmd 37).
 */
public interface OnNewDeviceListener {
    void onNewDevice(Device device);

    void onNewCamera(CameraInfo camera);
}
