/*
 * Rejects null devices and devices whose id is null or empty, so a chain using it drops those
 * entries.
 */
package com.zenlavex.homemate.filter.rule;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.filter.Filter;

/**
 * Keeps the devices that have an id.
 */
public class DefaultDeviceFilter implements Filter<Device> {

    @Override
    public boolean accept(Device device) {
        return device != null && device.getDeviceId() != null && !device.getDeviceId().isEmpty();
    }
}
