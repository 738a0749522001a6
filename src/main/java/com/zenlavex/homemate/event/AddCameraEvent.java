package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;

/**
 * Result of cmd 54, posted on the EventBus by the code that received it.
 */
public class AddCameraEvent extends BaseEvent {
    private Device device;
    private CameraInfo cameraInfo;

    public AddCameraEvent(int cmd, long serial, int result, Device device, CameraInfo cameraInfo) {
        super(cmd, serial, result);
        this.device = device;
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public Device getDevice() {
        return device;
    }
}
