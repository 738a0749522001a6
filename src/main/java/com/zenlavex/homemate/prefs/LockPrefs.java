/*
 * Keeps lock-related settings in the shared preference store. These are a password with a
 * failed-attempt counter and a 60-second timer, SMS codes per user and phone, low-battery and
 * unsafe times per device, a JSON map of smart lock phone numbers per user, and per-family unlock
 * attempts in the lock_spf file. Saving or clearing the password resets the error count to 0. Most
 * methods are static; the phone map methods are instance methods reached through getInstance.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LockPrefs extends SharedPrefs {
    /**
     * Eager singleton. The private constructor leaves getInstance as the only way to reach the
     * instance methods.
     */
    private static LockPrefs INSTANCE = new LockPrefs();

    private LockPrefs() {
    }

    public static LockPrefs getInstance() {
        return INSTANCE;
    }

    private final static String PASSWORD = "lock_password";

    public static String getPassword() {
        return getString(getCacheKey(PASSWORD));
    }

    public static void savePassword(String password) {
        saveString(getCacheKey(PASSWORD), password);
        // A new password starts with a zero error count.
        savePassErrorCount(0);
    }

    public static void clearPassword() {
        // Resets the error count in the same way savePassword does.
        saveString(getCacheKey(PASSWORD), null);
        savePassErrorCount(0);
    }

    public static boolean hasPassword() {
        // True only for a stored password of at least four characters; shorter values count as no
        // password.
        return getPassword() != null && getPassword().length() >= 4;
    }

    private final static String PASSWORD_TIME = "lock_password_time";


    public static void saveLockPasswordTime(long time) {
        saveLong(getCacheKey(PASSWORD_TIME), time);
    }

    /**
     * 是否超过60s了
     *
     * @return
     */
    public static boolean isLockPasswordExpired() {
        // A stored time later than the current clock, for example after the phone clock moved
        // back, is reset to 0. The check below then treats the timer as expired instead of
        // waiting.
        if (getLong(getCacheKey(PASSWORD_TIME)) > System.currentTimeMillis()) {//时间矫正了
            saveLockPasswordTime(0L);
        }
        // Example: a time saved at 1000 ms and checked at 62000 ms gives 61000, which is more than
        // 60000, so the timer has expired.
        return (System.currentTimeMillis() - getLong(getCacheKey(PASSWORD_TIME))) > 60000L;
    }

    private final static String SMS_CODE = "lock_sms_code";

    /**
     * Looks under the userName+phone key first. If that value is empty, it falls back to a
     * phone-only key; a value found there is saved under the combined key, so the next lookup
     * finds it directly.
     */
    public static String getSmsCode(String userName, String phone) {
        String smsCode = getStringOrDefault(concat(userName + phone, SMS_CODE), (String) null);
        if (TextUtils.isEmpty(smsCode)) {
            smsCode = getStringOrDefault(concat(phone, SMS_CODE), null);
            if (!TextUtils.isEmpty(smsCode)) {
                removeKey("Constant.SPF_NAME", phone);
                saveSmsCode(userName + phone, smsCode);
            }
        }
        return smsCode;
    }

    /**
     * Callers pass the user name and phone already joined as the first argument, as getSmsCode
     * does.
     */
    public static void saveSmsCode(String userName, String smsCode) {
        saveString(concat(userName, SMS_CODE), smsCode);
    }

    private final static String PASS_ERROR_COUNT = "lock_pass_error_count";

    public static int getPassErrorCount() {
        return getIntOrDefault(getCacheKey(PASS_ERROR_COUNT), 0);
    }

    public static void savePassErrorCount(int count) {
        saveInt(getCacheKey(PASS_ERROR_COUNT), count);
    }

    private final static String UNSAFE_LATEST_TIME = "lock_unsafe_latest_time";

    public static void saveUnsafeLatestTime(String deviceId, long time) {
        saveLong(concat(deviceId, UNSAFE_LATEST_TIME), time);
    }


    private static final String LOW_BATTERY_NOTICE = "lowBatteryNotice";

    public static void saveLowBatteryNoticeTime(String deviceId) {
        // Stores whole seconds since the epoch as an int, not milliseconds like the other times
        // here.
        saveInt(concat(deviceId, LOW_BATTERY_NOTICE), (int) (System.currentTimeMillis() / 1000));
    }

    public static void clearLowBatteryNotice(String deviceId) {
        removeKey("Constant.SPF_NAME", concat(deviceId, LOW_BATTERY_NOTICE));
    }

    public static int getLowBatteryNotice(String deviceId) {
        return getInt(concat(deviceId, LOW_BATTERY_NOTICE));
    }


    public static long getUnsafeLatestTime(String deviceId) {
        return getLong(concat(deviceId, UNSAFE_LATEST_TIME));
    }


    private static final String SMART_LOCK_PHONE_NUMBER = "_smart_lock_phone";

    /**
     * Writes every entry of maps into one JSON object and saves its text under username plus the
     * phone key suffix. A JSONException skips the save and is only logged.
     */
    public void saveSmartLockPhoneMap(String username, Map<String, String> maps) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> map : maps.entrySet()) {
                jsonObject.put(map.getKey(), map.getValue());
            }
            saveString(concat(username, SMART_LOCK_PHONE_NUMBER), jsonObject.toString());
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * Returns an empty map when nothing is stored or the JSON cannot be parsed. The LinkedHashMap
     * keeps entries in the order the JSON keys iterate.
     */
    public Map<String, String> getSmartLockPhoneMap(String username) {
        Map<String, String> maps = new LinkedHashMap<>();
        String jsonString = getString(concat(username, SMART_LOCK_PHONE_NUMBER));
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    maps.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                DebugLog.getComm().errorTrace(e);
            }
        }
        return maps;
    }

    /**
     * Removes the first entry whose key equals userName, ignoring case. If exactly three entries
     * then remain, it also drops the first one in iteration order. Example: four entries that
     * include userName leave three, the first of those is removed, and two remain. The passed map
     * itself is changed and returned.
     */
    public Map<String, String> removeSmartLockPhone(Map<String, String> map, String userName) {
        for (Map.Entry<String, String> mapMore : map.entrySet()) {
            if (mapMore.getKey().equalsIgnoreCase(userName)) {
                map.remove(mapMore.getKey());
                // Stops right after the removal, because changing the map while its entry set is
                // being iterated may fail on the next step.
                break;
            }
        }
        if (map.size() == 3) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            if (iterator.hasNext()) {
                map.remove(iterator.next().getKey());
            }
        }
        return map;
    }

    // Unlock attempts left for the security password of a family, and when the last attempt failed
    // (seconds).

    private static final String SPF_NAME = "lock_spf";

    /**
     * Opens the private lock_spf preferences file on every call, so context must not be null.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 5 when nothing is stored.
     */
    public static int getLockCount(Context context, String familyId) {
        // The key is familyId followed by _lockCount, so each family keeps its own count.
        return prefs(context).getInt(familyId + "_lockCount", 5);
    }

    public static void setLockCount(Context context, String familyId, int count) {
        // commit writes synchronously, so a following getLockCount sees the new value.
        prefs(context).edit().putInt(familyId + "_lockCount", count).commit();
    }

    public static long getLockTime(Context context, String familyId) {
        // 0 when no failure time has been saved for the family.
        return prefs(context).getLong(familyId + "_lockTime", 0);
    }

    public static void setLockTime(Context context, String familyId, long time) {
        prefs(context).edit().putLong(familyId + "_lockTime", time).commit();
    }
}
