/*
 * A raw Comparator that orders Device objects by createTime, newest first. For lhs 100 and rhs 200
 * the difference is 100, giving 1, so rhs sorts ahead. The long difference is reduced to -1, 0 or
 * 1.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Device;

import java.util.Comparator;

public class DeviceSequenceComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        Device lhs = (Device) o;
        Device rhs = (Device) o2;
        return compareByCreateTime(lhs, rhs);
    }

    public int compareByCreateTime(Device lhs, Device rhs) {
        long time = rhs.getCreateTime() - lhs.getCreateTime();
        return time > 0 ? 1 : (time == 0 ? 0 : -1);
    }
}
