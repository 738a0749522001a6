package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Device;

/**
 * Reply to an add-device request (cmd 17 or 115): the device the server created.
 */
public class AddDeviceEvent extends BaseEvent {
    private Device device;

    public AddDeviceEvent(int cmd, long serial, int result, Device device) {
        super(cmd, serial, result);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
