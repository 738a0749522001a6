/*
 * Remembers per-device UI values, giving each device its own preferences file named "ViHome_SPF"
 * followed by its uid. Every key inside that file is also prefixed with the uid. The int values
 * color, temperature, value4, hue and duty are further split by an int position, and color is
 * split by device type as well. String slots hold rgb, temperature, action and last values.
 * Setters skip a null context or empty uid and commit synchronously.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 设备界面数值记录缓存工具类
 *
 */

public class DeviceSpfCache {

    /**
     * Empties this device's whole file, covering every int, string and boolean slot of that uid.
     */
    public static void clearAll(String uid) {
        Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            // Any exception while opening or clearing the file is logged and swallowed, so the
            // caller gets no failure signal.
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "ViHome_SPF" + uid, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                // apply() updates the in-memory copy at once but writes to disk in the background,
                // unlike the commit() used by the setters.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    public static int getColor(Context context, String uid, int position, int deviceType) {

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF" + uid, Context.MODE_PRIVATE);
            // Key parts are joined with no separator, e.g. uid "abc", position 1 and deviceType 23
            // give "abccolor123". An absent key reads 0.
            return sharedPreferences.getInt(uid + "color" + position + deviceType, 0);
        } else {
            return 0;
        }
    }

    public static void setColor(Context context, String uid, int position, int color, int deviceType) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Must receive the same uid, position and deviceType as getColor to reach the same
            // key.
            editor.putInt(uid + "color" + position + deviceType, color);
            editor.commit();
        }
    }

    public static int getTemperature(Context context, String uid, int position) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF" + uid, Context.MODE_PRIVATE);
            // Temperature is indexed by position only, with no device type, e.g. uid "abc" and
            // position 0 give "abctemperature0". It defaults to 0.
            return sharedPreferences.getInt(uid + "temperature" + position, 0);
        } else {
            return 0;
        }
    }

    public static void setTemperature(Context context, String uid, int position, int temperature) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(uid + "temperature" + position, temperature);
            editor.commit();
        }
    }

    public static int getValue4(Context context, String uid, int position) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF" + uid, Context.MODE_PRIVATE);
            // The key has the form uid + "value4" + position, and reads 0 when never set or when
            // the context is null.
            return sharedPreferences.getInt(uid + "value4" + position, 0);
        } else {
            return 0;
        }
    }

    public static void setValue4(Context context, String uid, int position, int value4) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(uid + "value4" + position, value4);
            editor.commit();
        }
    }

    public static int getValue2(Context context, String uid) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            // Unlike the other int getters, an absent key reads 2 here, while a null context still
            // returns 0.
            return sharedPreferences.getInt(uid + "value2", 2);
        } else {
            return 0;
        }
    }

    public static void setValue2(Context context, String uid, int value2) {
        // Logs the value before the guard, so writes rejected for a null context or empty uid
        // still appear in the log.
        DebugLog.getDeviceLog().debug("deviceId:" + uid + "  value2:" + value2);
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(uid + "value2", value2);
            editor.commit();
        }
    }

    public static int getHue(Context context, String uid, int position) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF" + uid, Context.MODE_PRIVATE);

            // For example, uid "abc" and position 2 give the key "abchue2". It defaults to 0.
            return sharedPreferences.getInt(uid + "hue" + position, 0);
        } else {
            return 0;
        }
    }

    public static void setHue(Context context, String uid, int position, int hue) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(uid + "hue" + position, hue);
            editor.commit();
        }
    }

    public static int getDuty(Context context, String uid, int position) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF" + uid, Context.MODE_PRIVATE);

            // Uses the same position-indexed key pattern as hue, e.g. "abcduty2", and defaults to
            // 0.
            return sharedPreferences.getInt(uid + "duty" + position, 0);
        } else {
            return 0;
        }
    }

    public static void setDuty(Context context, String uid, int position, int duty) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(uid + "duty" + position, duty);
            editor.commit();
        }
    }

    public static void setRgbValue(Context context, String uid, String rgbValue) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored exactly as given. A null rgbValue is treated by SharedPreferences as a
            // removal of the key.
            editor.putString(uid + "rgb_value", rgbValue);
            editor.commit();
        }
    }

    public static String getRgbValue(Context context, String uid) {
        if (context != null) {
            // String getters check for an empty uid as well as a null context, and return "" in
            // either case as well as when the key is absent.
            if (!BuildUtils.isEmpty(uid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
                return sharedPreferences.getString(uid + "rgb_value", "");
            }
        }
        return "";
    }

    public static void setRgbActionValue(Context context, String uid, String rgbActionValue) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // This is one of the two keys that clearActionValues removes, so it does not survive
            // that call, while rgb_value does.
            editor.putString(uid + "rgb_action_value", rgbActionValue);
            editor.commit();
        }
    }

    public static String getRgbActionValue(Context context, String uid) {
        if (context != null) {
            if (!BuildUtils.isEmpty(uid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
                return sharedPreferences.getString(uid + "rgb_action_value", "");
            }
        }
        return "";
    }

    public static void setTemperatureActionValue(Context context, String uid, String temperatureValue) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Kept separate from temperature_value: clearActionValues removes this action key but
            // leaves the plain temperature value.
            editor.putString(uid + "temperature_action_value", temperatureValue);
            editor.commit();
        }
    }

    public static String getTemperatureActionValue(Context context, String uid) {
        if (context != null) {
            if (!BuildUtils.isEmpty(uid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid,
                        Context.MODE_PRIVATE);
                return sharedPreferences.getString(uid + "temperature_action_value", "");
            }
        }
        return "";
    }


    public static void setTemperatureValue(Context context, String uid, String temperatureValue) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Shares the file and prefix with the other string slots. Among these methods only
            // clearAll removes it.
            editor.putString(uid + "temperature_value", temperatureValue);
            editor.commit();
        }
    }

    public static String getTemperatureValue(Context context, String uid) {
        if (context != null) {
            if (!BuildUtils.isEmpty(uid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid,
                        Context.MODE_PRIVATE);
                return sharedPreferences.getString(uid + "temperature_value", "");
            }
        }
        return "";
    }


    public static void setLastValue(Context context, String uid, String lastValue) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Holds an arbitrary string with no parsing. getLastValue returns exactly what was
            // committed, or "" if nothing was.
            editor.putString(uid + "last_value", lastValue);
            editor.commit();
        }
    }

    public static String getLastValue(Context context, String uid) {
        if (context != null) {
            if (!BuildUtils.isEmpty(uid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
                return sharedPreferences.getString(uid + "last_value", "");
            }
        }
        return "";
    }

    public static void setThemeSelected(Context context, String uid, boolean themeSeleted) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A boolean kept alongside the int and string values. clearAll removes it with the
            // rest of the device's file.
            editor.putBoolean(uid + "theme_selected", themeSeleted);
            editor.commit();
        }
    }

    public static void setCurrentPosition(Context context, String uid, int currentPosition) {

        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A single per-device position, not indexed by position like color or hue.
            editor.putInt(uid + "current_position", currentPosition);
            editor.commit();
        }
    }

    public static int getCurrentPosition(Context context, String uid) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
            // Returns 0 when the key is unset or the context is null.
            return sharedPreferences.getInt(uid + "current_position", 0);
        }
        return 0;
    }

    /**
     * Removes only the two action strings and leaves rgb_value, temperature_value and all int
     * values in place. Both removals land in one commit.
     */
    public static void clearActionValues(Context context, String uid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF" + uid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(uid + "temperature_action_value");
        editor.remove(uid + "rgb_action_value");
        editor.commit();
    }
}
