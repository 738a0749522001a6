/*
 * Remembers one selected device id per page index in "ViHome_SPF", keyed as "selected_device_id"
 * followed by the index. Reads return "" for a null context or a page never saved. Saves ignore a
 * null context or an empty id, so a stored selection cannot be cleared through this class.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.util.BuildUtils;

/**
 * 保存每页选中的设备id
 */
public class SelectedDevicePrefs {

    public static String getSelectedDeviceId(Context context, int pageIndex) {
        String deviceId = "";
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Page 2 reads "selected_device_id2"; index -1 reads "selected_device_id-1".
            deviceId = sharedPreferences.getString(selectedDeviceId + pageIndex, "");
        }
        return deviceId;
    }

    public static void saveSelectedDeviceId(Context context, String selectedDeviceId, int pageIndex) {
        if (context != null && !BuildUtils.isEmpty(selectedDeviceId)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // The class qualifier is needed because the parameter shadows the static field of the
            // same name. Without it, the device id itself would become the key prefix.
            editor.putString(SelectedDevicePrefs.selectedDeviceId + pageIndex, selectedDeviceId);
            editor.commit();
        }
    }

    private static final String name = "ViHome_SPF";
    private static final String selectedDeviceId = "selected_device_id";
}
