/*
 * Keeps two kinds of per-lock data keyed by the Bluetooth extended address. The first is the
 * device-info response, cached as JSON through the inherited SharedPrefs string helpers. The
 * second is a user-update timestamp, kept in the device-setting table rather than in preferences.
 * The info pair writes and reads under one key built from the address plus "info", so save and get
 * must receive the same address string. The timestamp pair first resolves the address to a Device
 * row, then reads or upserts that device's "userUpdateTime" setting.
 */
package com.zenlavex.homemate.prefs;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.lock.response.BleQueryDeviceInfoResponse;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.NumberUtil;

/**
 * 蓝牙设备信息缓存
 */
public class BleDeviceCache extends SharedPrefs {

    /**
     * 获取蓝牙设备信息
     */
    public static BleQueryDeviceInfoResponse getBleDeviceInfo(String blueExtAddr) {
        // A missing context and an empty address both fall through to return null, the same result
        // as a cache miss.
        if (appContext == null) {
            DebugLog.getComm().error("error.context = null");
        } else if (TextUtils.isEmpty(blueExtAddr)) {
            DebugLog.getComm().error("error.blueExtAddr = null");
        } else {
            String key = getCacheKey(blueExtAddr + "info");
            String result =  getStringOrDefault(key, "");
            // An empty stored string means nothing was cached. Only a non-empty value is parsed
            // back into the response type.
            if (!BuildUtils.isEmpty(result)) {
                return JsonConverter.getInstance().fromJson(result, BleQueryDeviceInfoResponse.class);
            }
        }
        return null;
    }

    /**
     * 保存蓝牙设备信息
     */
    public static void saveBleDeviceInfo(String blueExtAddr, BleQueryDeviceInfoResponse response) {
        if (appContext == null) {
            DebugLog.getComm().error("error.context = null");
        } else if (TextUtils.isEmpty(blueExtAddr)) {
            DebugLog.getComm().error("error.blueExtAddr = null");
        } else {
            String key = getCacheKey(blueExtAddr + "info");
            // The response is serialized whole and stored as one string under the same
            // address-derived key that getBleDeviceInfo reads.
            String result =  JsonConverter.getInstance().toJson(response);
            saveString(key, result);
        }

    }

    /**
     * 获取用户更新信息时间
     */
    public static long getUpdateTime(String blueExtAddr) {
        // Stays 0 when the address is empty, no device row matches, no setting exists, or the
        // stored value cannot be read as a long (the toLong fallback is 0L).
        long updateTime = 0;
        DebugLog.getBleLog().info("getUpdateTime:"+blueExtAddr);
        if (!BuildUtils.isEmpty(blueExtAddr)) {
            // Uses the same DAO lookup as saveUpdateTime, so the reader and the writer resolve an
            // address to the same device.
            Device device = DeviceDao.getInstance().getLatestDeviceByColumn("blueExtAddr", blueExtAddr);
            if (device != null) {
                DeviceSetting setting = DeviceSettingDao.getInstance().findByDeviceIdAndParamId(device.getDeviceId(), "userUpdateTime");
                if (setting != null) {
                    updateTime = NumberUtil.toLong(setting.getParamValue(), 0L);
                }
            }
        }
        return updateTime;
    }

    /**
     * 保存用户更新信息时间
     */
    public static void saveUpdateTime(String blueExtAddr, long timestamp) {
        DebugLog.getBleLog().info("saveUpdateTime:"+blueExtAddr+",timestamp:"+timestamp);
        if (!BuildUtils.isEmpty(blueExtAddr)) {
            Device device = DeviceDao.getInstance().getLatestDeviceByColumn("blueExtAddr", blueExtAddr);
            if (device != null) {
                DeviceSetting setting = DeviceSettingDao.getInstance().findByDeviceIdAndParamId(device.getDeviceId(), "userUpdateTime");
                // A missing setting is created with its device id, param id and INT type before
                // the value is set. An existing setting keeps those fields and only receives the
                // new value.
                if (setting == null) {
                    setting = new DeviceSetting();
                    setting.setDeviceId(device.getDeviceId());
                    setting.setParamId("userUpdateTime");
                    setting.setParamType(DeviceSetting.ParmType.INT.ordinal());
                }
                // The timestamp is stored as its decimal string, e.g. 12345 becomes "12345", which
                // getUpdateTime parses back with NumberUtil.toLong.
                setting.setParamValue(timestamp + "");
                DebugLog.getBleLog().info("更新到数据库:"+setting);
                // insert is called for both new and existing settings, so whether an existing row
                // gets updated depends on DeviceSettingDao.insert.
                DeviceSettingDao.getInstance().insert(setting);
            }
        }
    }

}
