/*
 * Persists per-device data in the shared preference store. Infrared code sets are serialized with
 * Java object streams and Base64 and stored per device and per phone language; AC state, home
 * display settings and country codes are kept as well. saveIrData records each language it writes
 * in a JSON list, and clearAllOneData walks that list to remove every language copy. Country codes
 * come first from the device's gateway record and otherwise from a cached default, which
 * syncCountryCode refreshes only after the server accepts the change.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.seldeno.app.data.IrData;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.model.CountrySaveTask;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.util.Base64;

public class AllOneStore extends SharedPrefs {
    /**
     * Key part for IR data. clearAllOneData joins it with the uid alone; the other methods join it
     * with the uid and a language.
     */
    private final static String ALL_ONE_IR_DATA = "all_one_key";
    /**
     * Key part for the JSON list of languages that have a stored IR copy for a uid.
     */
    private final static String ALL_ONE_LANGUAGE = "all_one_language";

    private final static String ALL_ONE_AC_STATE = "all_one_ac_state";

    private final static String ALL_ONE_HOME_SHOW = "all_one_home_show";
    private final static String ALL_ONE_HOME_SHOW_TOP = "all_one_home_show_top";
    private final static String ALL_ONE_HOME_SHOW_BOTTOM = "all_one_home_show_bottom";

    private final static String ALL_ONE_AIR_SINGLE = "all_one_ac_single";

    /**
     * Writes the object stream into an in-memory buffer, Base64-encodes the bytes and saves them
     * under the key for uid and the current phone language. It then adds that language to the
     * uid's list, so clearAllOneData can find this copy later.
     */
    public static void saveIrData(IrData data, String uid) {
        try {
            // 序列化
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            String base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            saveString(irDataKey(uid), base64);
            oos.close();
            baos.close();
            addCurrentLanguage(uid);
        } catch (IOException e) {
            e.printStackTrace();
            String language = PhoneInfo.getLanguage(ViHomeApplication.getContext());
            removeLanguage(uid, language);
            DebugLog.getComm().errorTrace(e);
        }
    }



    /**
     * Reads the stored list and adds the current language only if it is absent, so each language
     * appears once. The whole list is then written back as JSON.
     */
    private static void addCurrentLanguage(String uid) {
        List<String> list = getLanguageList(uid);
        String language = PhoneInfo.getLanguage(ViHomeApplication.getContext());
        if (!list.contains(language)) {
            list.add(language);
        }
        String languageJson = JsonConverter.getInstance().toJson(list);
        saveString(concat(uid, ALL_ONE_LANGUAGE), languageJson);
    }

    /**
     * Returns a fresh mutable ArrayList, empty when nothing is stored, so callers can add or
     * remove entries before saving.
     */
    private static List<String> getLanguageList(String uid){
        String languageJson = getStringOrDefault(concat(uid, ALL_ONE_LANGUAGE), "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(languageJson)) {
            list.addAll(JsonConverter.getInstance().fromJsonList(languageJson, String[].class));
        }
        return list;
    }

    private static void removeLanguage(String uid, String language) {
        List<String> list = getLanguageList(uid);
        list.remove(language);
        String languageJson = JsonConverter.getInstance().toJson(list);
        saveString(concat(uid, ALL_ONE_LANGUAGE), languageJson);
    }

    /**
     * Uses the current phone language, so after the phone language changes, getIrData looks under
     * a different key.
     */
    private static String irDataKey(String uid) {
        return irDataKey(uid, PhoneInfo.getLanguage(ViHomeApplication.getContext()));
    }

    /**
     * The codes of a remote are kept per device and per language of their key names.
     */
    private static String irDataKey(String uid, String language) {
        return join(new String[]{uid, ALL_ONE_IR_DATA, language});
    }

    /**
     * Decodes the Base64 string back to bytes and reads one IrData object from them. It returns
     * null when no copy exists for the current language or when reading fails.
     */
    public static IrData getIrData(String uid) {
        try {
            String base64 = getString(irDataKey(uid));
            if (base64 == null) {
                return null;
            }
            byte[] base64Bytes = Base64.decodeBase64(base64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            IrData irData = (IrData) ois.readObject();
            ois.close();
            bais.close();
            return irData;
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return null;
    }

    /**
     * Leaves the key present with an empty value. getAcState then returns an empty string, just as
     * it does after removeAcState deletes the key.
     */
    public static void clearAcState(String deviceId) {
        saveString(concat(deviceId, ALL_ONE_AC_STATE), "");
    }

    public static void saveAcState(String deviceId, String state) {
        saveString(concat(deviceId, ALL_ONE_AC_STATE), state);
    }

    public static void removeAcState(String deviceId) {
        remove(concat(deviceId, ALL_ONE_AC_STATE));
    }

    public static String getAcState(String deviceId) {
        return getStringOrDefault(concat(deviceId, ALL_ONE_AC_STATE), "");
    }

    /**
     * Removes the key without a language suffix first, then the copy for every language saveIrData
     * recorded, and the language list last. The list must be read before it is removed, so this
     * order matters.
     */
    public static void clearAllOneData(String uid) {
        remove(concat(uid, ALL_ONE_IR_DATA));
        List<String> list = getLanguageList(uid);
        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                remove(irDataKey(uid, list.get(i)));
            }
        }
        remove(concat(uid, ALL_ONE_LANGUAGE));
    }

    public static void saveHomeShow(String deviceId, boolean isShow, int top, int bottom) {
        saveBoolean(concat(deviceId, ALL_ONE_HOME_SHOW), isShow);
        saveInt(concat(deviceId, ALL_ONE_HOME_SHOW_TOP), top);
        saveInt(concat(deviceId, ALL_ONE_HOME_SHOW_BOTTOM), bottom);
    }

    /**
     * Turning single mode on first hides the home display and zeroes its top and bottom values.
     * Turning it off leaves the home display settings as they were.
     */
    public static void saveAcSingle(String deviceId, boolean isShow) {
        if (isShow){
            saveHomeShow(deviceId, false, 0, 0);
        }
        saveBoolean(concat(deviceId, ALL_ONE_AIR_SINGLE), isShow);
    }

    /**
     * 获取当前设备所在的网关国家码
     */
    public static String getGatewayCountryCode(String deviceId){
        String gatewayCountryCode = "";
        Gateway gateway = GatewayDao.getInstance().getGateway(deviceId);
        if (gateway != null) {
            gatewayCountryCode = gateway.getCountryCode();
            if ("".equals(gatewayCountryCode)) {
                DebugLog.getDev().debug("默认将中国转化为CN");
                gatewayCountryCode = "";
            }
        }
        return gatewayCountryCode;
    }

    /**
     * Null when nothing is cached under the key that saveCountryCode writes.
     */
    public static String getDefaultCountryCode() {
        return getStringOrDefault(getCacheKey("all_one_country_code"), null);
    }

    /**
     * Gets the country code. First from the gateway, then the default country code.
     *
     * @param deviceId The DeviceId is the gatewayId.
     */
    public static String getCountryCode(String deviceId) {
        // Example: a gateway with code US yields US. A missing gateway or an empty code falls back
        // to the cached default, which may be null.
        String gatewayCountryCode = getGatewayCountryCode(deviceId);
        // If the gateCountry empty then get default country .
        if (TextUtils.isEmpty(gatewayCountryCode)) {
            gatewayCountryCode = getDefaultCountryCode();
        }
        return gatewayCountryCode;
    }

    public static void saveCountryCode(String countryCode){
        saveString(getCacheKey("all_one_country_code"), countryCode);
    }

    /**
     * Syncs the country code of the gateway; caches it locally on success.
     *
     * @param deviceId  The DeviceId is the gatewayId.
     */
    public static void syncCountryCode(final String deviceId, final String countryCode, final String region) {
        // Does nothing when the network is unavailable, so the cached default stays as it was.
        Context context = ViHomeApplication.getContext();
        if (NetUtils.isNetworkAvailable(context)) {
            new CountrySaveTask(context) {
                @Override
                public void onResult(String uid, long serial, int errorCode) {
                    // The local default is updated only when the server result is 0. Any other
                    // code leaves the cache unchanged, though it is still logged.
                    if (errorCode == 0) {
                        AllOneStore.saveCountryCode(countryCode);
                    }
                    DebugLog.getDev().verbose("the uid is :" + uid + ", the result is:" + errorCode);
                }
            }.save(UserPrefs.getLastLoginUserName(context), deviceId, "", countryCode, region);
        }
    }



}
