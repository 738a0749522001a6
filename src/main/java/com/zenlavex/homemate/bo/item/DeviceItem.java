/*
 * Pairs a device with a selected flag, so a picker can mark rows without touching the device
 * object; the flag starts false.
 */
package com.zenlavex.homemate.bo.item;

import com.zenlavex.homemate.bo.Device;
import java.io.Serializable;

/**
 * A device row of a device picker.
 */
public class DeviceItem implements Serializable {
    private Device device;
    private boolean selected;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
