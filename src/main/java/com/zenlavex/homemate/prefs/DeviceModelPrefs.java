/*
 * Maps device ids to model ids in a dedicated preferences file, using the key deviceId +
 * "DeviceModelId". A null context makes a save a no-op and makes a get return an empty string. An
 * unknown device id also returns an empty string.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备的型号Id的缓存
 */
public class DeviceModelPrefs {
    private static final String TAG = DeviceModelPrefs.class.getSimpleName();

    public static void saveDeviceModelId(Context context, String deviceId, String modelId) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "device_model_id_spf_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(modelIdKey(deviceId), modelId);
            editor.commit();
        }
    }

    public static String getDeviceModelId(Context context, String deviceId) {
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "device_model_id_spf_name", Context.MODE_PRIVATE);
        return sharedPreferences.getString(modelIdKey(deviceId), "");
    }

    /**
     * A null deviceId is concatenated as "null" by Java, so it gets the key "nullDeviceModelId"
     * rather than throwing.
     */
    private static String modelIdKey(String deviceId) {
        return deviceId + "DeviceModelId";
    }
}
