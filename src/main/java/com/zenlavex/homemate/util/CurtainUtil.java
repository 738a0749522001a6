/*
 * Sorts a Device into classification 0, 1 or 2, or into CURTAIN_TYPE_GENERAL when it fits none.
 * resolveCurtainType checks exclusions first and then the numeric device type, and isCurtainDevice
 * reuses its result. isCurtainTypeCode tests a separate set of codes.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;

public class CurtainUtil {

    /**
     * 设备不属于 0、1、2 任一分类时的返回值。
     */
    public static final int CURTAIN_TYPE_GENERAL = 3;

    /**
     * 根据设备类型获取分类。
     *
     * @param device 通用设备对象。
     * @return 0、1、2 为对应分类；{@link #CURTAIN_TYPE_GENERAL} 表示不属于这些分类。
     */
    public static int resolveCurtainType(Device device) {
        if (device == null) {
            return CURTAIN_TYPE_GENERAL;
        }

        int deviceType = device.getDeviceType();
        boolean isHubOrHostDevice = DeviceCapabilities.isHubOrHostDevice(device);

        // Type-118 devices and hub or host devices resolve to general before the device type is
        // read, so no type value moves them into 0–2.
        if (DeviceCapabilities.getInstance().isType118Device(device) || isHubOrHostDevice) {
            return CURTAIN_TYPE_GENERAL;
        }

        // Net mapping: 34 gives 0, 35 and 111 give 1, and 109 gives 2. The explicit general
        // branches for 3, 4, 8, 37, 39 and 42 return the same as the final fallback.
        if (34 == deviceType) {
            return 0;
        }

        if (3 == deviceType) {
            return CURTAIN_TYPE_GENERAL;
        }

        if (109 == deviceType) {
            return 2;
        }

        if (37 == deviceType
                || 42 == deviceType
                || 4 == deviceType) {
            return CURTAIN_TYPE_GENERAL;
        }

        if (35 == deviceType) {
            return 1;
        }

        if (39 == deviceType || 8 == deviceType) {
            return CURTAIN_TYPE_GENERAL;
        }

        if (111 == deviceType) {
            return 1;
        }

        return CURTAIN_TYPE_GENERAL;
    }

    /**
     * 判断设备是否属于 0、1、2 任一分类。
     */
    public static boolean isCurtainDevice(Device device) {
        return resolveCurtainType(device) != CURTAIN_TYPE_GENERAL;
    }

    /**
     * 判断入参是否为 2、6、8 之一。
     *
     * @param type 分类值。
     */
    public static boolean isCurtainTypeCode(int type) {
        // Independent of resolveCurtainType: 2 is accepted here, but 0 and 1 are not.
        return type == 2
                || type == 6
                || type == 8;
    }
}
