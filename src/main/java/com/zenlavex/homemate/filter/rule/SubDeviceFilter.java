package com.zenlavex.homemate.filter.rule;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.filter.Filter;
import com.zenlavex.homemate.util.DeviceTypeUtil;

/**
 * Drops the sub devices (the parts a device reports under its own id).
 */
public class SubDeviceFilter implements Filter<Device> {

    @Override
    public boolean accept(Device device) {
        return device != null && !DeviceTypeUtil.isSubDevice(device.getDeviceType());
    }
}
