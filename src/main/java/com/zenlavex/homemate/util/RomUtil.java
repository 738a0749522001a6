/*
 * Detects the device's system flavour and which push channel the app can use. Vendor checks read
 * build properties through BuildPropReader, or through the hidden android.os.SystemProperties via
 * reflection. When reading fails, they fall back to Build.MANUFACTURER and MODEL. Push
 * availability combines those checks with stored tokens from PushTokenPrefs, installed package
 * versions and manifest meta-data. getRomType ranks the channels and returns a numeric type.
 */
package com.zenlavex.homemate.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.PushTokenPrefs;

import java.io.IOException;
import java.lang.reflect.Method;

public class RomUtil {

    public static boolean isXiaomiPlatform() {
        // Below API 26 (O) the READ_PHONE_STATE grant is forced to true. Only from O on can a
        // missing grant make this return false on a matching device.
        boolean readPhoneStateGranted = PermissionUtil.hasPermission(ViHomeApplication.getContext(), Manifest.permission.READ_PHONE_STATE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            readPhoneStateGranted = true;
        }
        try {
            // Any one of the three properties being present is enough. If reading the build
            // properties throws IOException, the check instead looks for the vendor name in the
            // "MANUFACTURER,MODEL" string.
            BuildPropReader buildProp = BuildPropReader.create();
            String miuiVersionCode = buildProp.getProperty("ro.miui.ui.version.code", null);
            String miuiVersionName = buildProp.getProperty("ro.miui.ui.version.name", null);
            String miuiInternalStorage = buildProp.getProperty("ro.miui.internal.storage", null);
            return (miuiVersionCode != null || miuiVersionName != null || miuiInternalStorage != null) && readPhoneStateGranted;
        } catch (IOException ignored) {
            String manufacturerAndModel = Build.MANUFACTURER + "," + android.os.Build.MODEL;
            return !BuildUtils.isEmpty(manufacturerAndModel) && manufacturerAndModel.contains("Xiaomi") && readPhoneStateGranted;
        }
    }

    public static boolean isXiaomiPushAvailable() {
        // Requires both the platform check and a non-empty legacy token from PushTokenPrefs.
        return (isXiaomiPlatform() && !BuildUtils.isEmpty(PushTokenPrefs.getLegacyFcmToken()));
    }

    /**
     * Uses the same property test as isXiaomiPlatform, but without the READ_PHONE_STATE condition.
     */
    public static boolean isMiuiVersionPresent(Context context) {
        try {
            BuildPropReader buildPropReader = BuildPropReader.create();
            String code = buildPropReader.getProperty("ro.miui.ui.version.code", null);
            String name = buildPropReader.getProperty("ro.miui.ui.version.name", null);
            String internal = buildPropReader.getProperty("ro.miui.internal.storage", null);
            return code != null || name != null || internal != null;
        } catch (IOException ignored) {
            String compat = Build.MANUFACTURER + "," + Build.MODEL;
            return !BuildUtils.isEmpty(compat) && compat.contains("Xiaomi");
        }
    }

    private static boolean isHuaweiRom() {
        boolean result = false;
        // Above API 25 (N_MR1) the properties are read through getSystemProperty, where an empty
        // value means absent. On older releases BuildPropReader is used, where null means absent;
        // an IOException there is logged and leaves the result false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String apiLevelStr = getSystemProperty("ro.build.hw_emui_api_level", "");
            String emuiVersion = getSystemProperty("ro.build.version.emui", "");
            String hwSystemVersion = getSystemProperty("ro.confg.hw_systemversion", "");
            result = !TextUtils.isEmpty(apiLevelStr) || !TextUtils.isEmpty(emuiVersion) || !TextUtils.isEmpty(hwSystemVersion);
        } else {
            try {
                BuildPropReader buildPropReader = BuildPropReader.create();
                String apiLevelStr = buildPropReader.getProperty("ro.build.hw_emui_api_level", null);
                String emuiVersion = buildPropReader.getProperty("ro.build.version.emui", null);
                String hwSystemVersion = buildPropReader.getProperty("ro.confg.hw_systemversion", null);
                result = apiLevelStr != null || emuiVersion != null || hwSystemVersion != null;
            } catch (IOException e) {
                DebugLog.getPushLog().error("can not read build.prop.err:" + e.getMessage());
            }
        }
        return result;
    }

    public static boolean isHuaweiPushAvailable() {
        final Context context = ViHomeApplication.getContext();
        // All four must hold: the system properties match, the manifest meta-data has an app id,
        // the checked service package is at or above the minimum version code, and the API level
        // property is at least 11.
        return (isHuaweiRom() && hasHuaweiAppId(context) && isHmsCoreInstalled(context)
                && getEmuiApiLevel() >= 11);
    }

    /**
     * 机型分类
     *
     * @return 0未判断，1小米，2华为，3原生
     */
    public static int getRomType(Context context) {
        // The checks run in this order and the first match wins, so a device passing the first
        // check gets 1 even if an FCM token also exists. Any exception leaves the type at 0.
        int type = 0;
        try {
            if (isXiaomiPushAvailable()) {    //只适用于小米设备
                type = 1;
            } else if (isHuaweiPushAvailable()) {    //只适用于华为设备
                type = 2;
            } else if (RomUtil.isPushRegistered()) {
                type = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 是否注册推送，如果能拿到Token，则认为已经在Google Play上注册了推送
     */
    public static boolean isPushRegistered(){
        return !TextUtils.isEmpty(PushTokenPrefs.getFcmToken());
    }

    /**
     * 是否支持fcm
     */
    public static boolean isFcmSupported() {
        boolean isPushRegistered = RomUtil.isPushRegistered();
        boolean isEnableFcmReceiveNotifyMsg = PushTokenPrefs.isFcmNotifyEnabled();
        DebugLog.getCommAlt().debug("isSupportFcm:" + isPushRegistered + ",isEnableFcmReceiveNotifyMsg:" + isEnableFcmReceiveNotifyMsg);
        // True only when a token exists and the isFcmNotifyEnabled preference is off. For example,
        // a registered token with the preference on gives false.
        return isPushRegistered && !isEnableFcmReceiveNotifyMsg;
    }

    public static int getEmuiApiLevel() {
        int emuiApiLevel = 0;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // A missing or non-numeric property makes parseInt throw. The catch then leaves the
            // level at 0, which fails the >= 11 test in isHuaweiPushAvailable.
            emuiApiLevel = Integer.parseInt((String) method.invoke(clazz, "ro.build.hw_emui_api_level"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiApiLevel;
    }

    public static final boolean hasHuaweiAppId(final Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Without any meta-data the app id becomes empty. Otherwise every "appid=" text is
            // removed and whitespace is trimmed, so "appid=123 " becomes "123" and counts as
            // present.
            String appId = applicationInfo.metaData != null ? applicationInfo.metaData.getString(
                    "com.huawei.hms.client.appid") : "";
            if (!BuildUtils.isEmpty(appId)) {
                appId = appId.replace("appid=", "");
                appId = appId.trim();
            }
            DebugLog.getPushLog().verbose("the huawei appid:" + appId);
            return !BuildUtils.isEmpty(appId);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static final boolean isHmsCoreInstalled(final Context context) {
        // Needs API 16 (JELLY_BEAN) or higher and a version code from AppUtils for that package at
        // or above the threshold.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && AppUtils.getPackageVersionCode(context, "com.huawei.hwid") >= 20503000;
    }

    /**
     * Calls the two-argument SystemProperties.get through reflection, which returns defValue when
     * the key is unset. If the reflection fails, the error is logged and defValue is returned.
     */
    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, defValue);
        } catch (Exception e) {
            DebugLog.getPushLog().errorTrace(e);
        }
        return value;
    }
}
