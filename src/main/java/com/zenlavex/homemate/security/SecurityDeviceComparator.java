package com.zenlavex.homemate.security;

import com.zenlavex.homemate.bo.Device;

import java.util.Comparator;

/**
 * Orders security devices as the security list does: the most recently changed first.
 */
public class SecurityDeviceComparator implements Comparator<Device> {

    @Override
    public int compare(Device lhs, Device rhs) {
        return Long.compare(rhs.getUpdateTime(), lhs.getUpdateTime());
    }
}
