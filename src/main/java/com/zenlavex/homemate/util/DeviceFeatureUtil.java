package com.zenlavex.homemate.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.DistributionBoxCacheData;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.dao.PowerStatusDao;

/**
 * What a device offers, from its settings (deviceSetting rows: "power_off" the power-off switch,
 * "hardware_lock" the breaker's hardware lock, "self_check" its monthly self check; "1" is on)
 * and its last readings.
 */
public class DeviceFeatureUtil {

    private static boolean isSettingOn(String deviceId, String paramId) {
        DeviceSetting setting = DeviceSettingDao.getInstance().findByDeviceIdAndParamId(deviceId, paramId);
        return setting != null && "1".equals(setting.getParamValue());
    }

    public static boolean isPowerOffEnabled(Device device) {
        return device != null && isSettingOn(device.getDeviceId(), "power_off");
    }

    public static boolean isHardwareLocked(String deviceId) {
        return isSettingOn(deviceId, "hardware_lock");
    }

    public static boolean isSupportSelfCheck(Device device) {
        return device != null && DeviceSettingDao.getInstance().findByDeviceIdAndParamId(device.getDeviceId(), "self_check") != null;
    }

    /**
     * A device that is its own hub (a Wi-Fi device: its uid is its address).
     */
    public static boolean isStandaloneDevice(Device device) {
        return device != null && !TextUtils.isEmpty(device.getUid()) && device.getUid().equalsIgnoreCase(device.getExtAddr());
    }

    public static boolean isFeatureSupported(Device device) {
        return !DeviceDisplayUtil.isUnsupported(device);
    }

    /**
     * The last alarm masks a distribution box reported; null when none.
     */
    public static DistributionBoxCacheData getDistributionBoxData(String deviceId) {
        Cursor cursor = null;
        try {
            cursor = PowerStatusDao.getInstance().getDatabase().rawQuery(
                    "select mainsAlarmMask, AlarmMask_16bit from distributionBoxData where deviceId = ? and delFlag = 0",
                    new String[]{deviceId});
            if (cursor.moveToFirst()) {
                DistributionBoxCacheData data = new DistributionBoxCacheData();
                data.setMainsAlarmMask(cursor.getInt(0));
                data.setAlarmMask_16bit(cursor.getInt(1));
                return data;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
