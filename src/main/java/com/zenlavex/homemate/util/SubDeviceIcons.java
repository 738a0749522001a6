package com.zenlavex.homemate.util;

/**
 * Icons of outlets and lamps by sub device type (what the device powers), for
 * DeviceDisplayUtil.getSubDeviceIconRes. Sub types missing here show the device type's own icon.
 */
class SubDeviceIcons {
    static final int[] OUTLET_SUB_TYPES = {};
    static final int[] OUTLET_ICONS = {};
    static final int[] OUTLET_ON_ICONS = {};
    static final int[] LAMP_SUB_TYPES = {};
    static final int[] LAMP_ICONS = {};
    static final int[] LAMP_ON_ICONS = {};
}
