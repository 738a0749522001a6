/*
 * Stores per-device report timestamps in a separate preferences file, keyed by uid plus deviceId.
 * Ordinary reports and phone reports use distinct key prefixes. It also keeps one infrared device
 * id per uid through the shared SharedPrefs helpers. The two timestamp savers fetch the app
 * context themselves and skip the write when the context or either id is missing. They log and
 * swallow any exception, so a failed write never reaches the caller.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 设备缓存的状态信息
 */
public class DeviceStatusPrefs {

    private static final String TAG = DeviceStatusPrefs.class.getSimpleName();

    public static void saveReportTime(String uid, String deviceId, long reportTime) {
        Context context = ViHomeApplication.getAppContext();
        if (context != null && !BuildUtils.isEmpty(uid) && !BuildUtils.isEmpty(deviceId)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "HOMEMATE_DEVICE_SPF_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(reportKey(uid, deviceId), reportTime);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * Same file and guard as saveReportTime. The difference is that a rejected call is logged with
     * the context, uid and deviceId instead of being dropped silently.
     */
    public static void savePhoneReportTime(String uid, String deviceId, long reportTime) {
        Context context = ViHomeApplication.getAppContext();
        if (context != null && !BuildUtils.isEmpty(uid) && !BuildUtils.isEmpty(deviceId)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "HOMEMATE_DEVICE_SPF_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(phoneReportKey(uid, deviceId), reportTime);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        } else {
            DebugLog.getCommAlt().error(context + ",uid:" + uid + ",deviceId:" + deviceId);
        }
    }

    /**
     * Parts are joined with no separator, e.g. uid "u1" and deviceId "d2" give
     * "DEVICESTATUS_REPORTu1d2".
     */
    private static String reportKey(String uid, String deviceId) {
        return "DEVICESTATUS_REPORT" + uid + deviceId;
    }

    /**
     * A separate prefix, so a phone report and an ordinary report for the same uid and device are
     * kept as two values.
     */
    private static String phoneReportKey(String uid, String deviceId) {
        return "DEVICESTATUS_REPORT_PHONE" + uid + deviceId;
    }

    public static void saveIrDeviceId(String uid, String irDeviceId) {
        if (!TextUtils.isEmpty(uid)) {
            SharedPrefs.saveString(SharedPrefs.concat(uid, "irDeviceId"), irDeviceId);
        }
    }

    public static String getIrDeviceId(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // For a non-empty uid, returns whatever SharedPrefs.getString yields for the key. Only
            // an empty uid is sure to return "".
            return SharedPrefs.getString(SharedPrefs.concat(uid, "irDeviceId"));
        }
        return "";
    }

}
