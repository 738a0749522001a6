/*
 * A raw Comparator that orders Device objects by ascending sequence, using the difference of their
 * getSequence values. Any element that isn't a Device throws ClassCastException.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Device;

import java.util.Comparator;

//按照 sequence 排列
public class DeviceNameComparator implements Comparator {
    public int compare(Object o, Object o2) {
        Device lhs = (Device) o;
        Device rhs = (Device) o2;
        return compareBySequence(lhs, rhs);
    }

    public int compareBySequence(Device lhs, Device rhs) {
        return lhs.getSequence() - rhs.getSequence();
    }
}
