package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.KKDevice;

/**
 * IR remotes built from the code library (kkDevice table): the library's remote id (rid) of a
 * device.
 */
public class KKDeviceManager extends BaseDao {
    private static KKDeviceManager instance = new KKDeviceManager();

    private KKDeviceManager() {
        tableName = "kkDevice";
        boClass = KKDevice.class;
    }

    public static KKDeviceManager getInstance() {
        return instance;
    }

    public KKDevice getDevice(String irDeviceId, String deviceId) {
        return querySingle("deviceId=? and rid=? order by updateTime desc", new String[]{deviceId, irDeviceId});
    }
}
