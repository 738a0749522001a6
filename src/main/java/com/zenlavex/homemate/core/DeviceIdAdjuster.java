/*
 * Shifts a device id by an offset chosen from the network type that NetUtils reports.
 */
package com.zenlavex.homemate.core;

import android.content.Context;

import com.zenlavex.homemate.util.NetUtils;

/**
 * 根据网络类型给deviceId加上偏移量（1000或3000）。
 */
public class DeviceIdAdjuster {
    /**
     * Types 2 and 5 add 1000, type 4 adds 3000, and any other type or a null context leaves the id
     * as is; e.g. id 7 on type 4 gives 3007.
     */
    public static int adjustIdByDeviceType(Context context , int deviceId){
        if (context != null) {
            int deviceType = NetUtils.getNetworkType(context);
            if (deviceType == 2) {
                deviceId += 1000;
            } else if (deviceType == 4) {
                deviceId += 3000;
            } else if (deviceType == 5) {
                deviceId += 1000;
            }
        }
        return deviceId;
    }
}
