/*
 * Turns typed arguments into Command objects for the home-automation protocol, one public factory
 * per request kind, each fixing a numeric cmd and the JSON keys it sends. Nearly every factory
 * passes key/value pairs to command(), which runs json() and toJsonValue() to build the body and
 * then hands it to build(). build() stamps cmd and serial, fills userName from the last login when
 * the body has none, and picks a routing config from the uid unless the caller passes one. The uid
 * handed to build() decides routing: "" or "server" goes server-only, any other uid may go to that
 * hub.
 */
package com.zenlavex.homemate.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.RequestConf;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the commands sent to the server and the hubs: the JSON (cmd, a new serial, userName and
 * the request's own keys, listed in tools/PROTOCOL.md), a default RequestConfig and its retry plan.
 * The frame itself is built by Command.getData() when the command is sent.
 */
public class RequestFactory {

    /**
     * Parameter of buildCommand: add the envelope keys (cmd, serial, userName) the JSON lacks.
     */
    public static final int DEFAULT_PARAM = 0;

    /**
     * Shared converter for values that are not already JSON types, lists or string arrays;
     * toJsonValue is its only user.
     */
    private static final Gson GSON = new Gson();

    // ---------------------------------------------------------------------------------------
    // core

    private static Context context(Context context) {
        // Falls back to the application context, so factories that pass null (the family ones, for
        // example) can still read the stored user name and id.
        return context != null ? context : ViHomeApplication.getContext();
    }

    /**
     * Server-only for requests without a hub uid; for a hub: both sides allowed, sent to the hub
     * when it is connected on the LAN, else through the server.
     */
    private static RequestConfig defaultConfig(String uid) {
        // The uid here is the routing uid given to build(), not necessarily the "uid" key in the
        // body; bind and family commands put a uid in the body but route with "".
        RequestConfig config;
        if (TextUtils.isEmpty(uid) || "server".equals(uid)) {
            config = RequestConfig.getOnlyRemoteConfig();
        } else {
            config = RequestConfig.getAllRequestStateConfig();
            // Target 0 when ConnectionManager reports the hub uid as connected, 1 otherwise; the
            // check is made once, at build time, so a later connection change does not move an
            // already built command.
            config.target = ConnectionManager.isConnected(uid) ? 0 : 1;
        }
        // originalTarget records the target chosen at build time, so code that later changes
        // target can still see the first choice.
        config.originalTarget = config.target;
        return config;
    }

    /**
     * The command for json (which gets cmd, serial and, when absent, userName), with config or the
     * default one, and the retry plan of its target.
     */
    private static Command build(Context context, int cmd, long serial, String uid, JSONObject json,
                                 RequestConfig config) {
        // A serial of 0 or below asks for a new one; rebuilds and acks pass their existing serial
        // to keep it.
        if (serial <= 0) {
            serial = AppUtils.generateSerial();
        }
        // The keys are written into the caller's own JSONObject, so a body passed to createCommand
        // or buildCommand is changed in place.
        try {
            json.put("cmd", cmd);
            json.put("serial", serial);
            // Only an absent key is filled: a factory that already put userName, even "", keeps
            // it, and one whose userName value was null (and so left out by json()) gets the last
            // login user name instead.
            if (!json.has("userName")) {
                Context ctx = context(context);
                // With no context at all the key is still written, as "", so the body always
                // carries userName.
                json.put("userName", ctx == null ? "" : nullToEmpty(UserPrefs.getLastLoginUserName(ctx)));
            }
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
        // A caller's config is used as it is; only a null one is replaced by the uid-based
        // default.
        if (config == null) {
            config = defaultConfig(uid);
        }
        Command command = new Command(cmd, serial, uid, json, config);
        // The retry plan is created once per config from the finished command; a config passed in
        // that already has a requestConf keeps it, so rebuilding with an old config reuses its
        // plan.
        if (config.requestConf == null) {
            config.requestConf = new RequestConf(command);
        }
        return command;
    }

    /**
     * A command with the given keys (key, value, key, value...); null values are left out, lists
     * and objects become JSON arrays/objects.
     */
    private static Command command(Context context, int cmd, String uid, RequestConfig config, Object... keyValues) {
        // Serial 0 always makes build() generate a fresh serial for these commands.
        return build(context, cmd, 0, uid, json(keyValues), config);
    }

    /**
     * Pairs are read two at a time; an odd trailing key has no value and is skipped, e.g. ("a", 1,
     * "b") gives {"a":1}. Each key must be a String or the cast throws ClassCastException. A
     * repeated key keeps its last non-null value.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value != null) {
                try {
                    // A failed conversion is logged and only that key is lost; the rest of the
                    // body is still built.
                    json.put((String) keyValues[i], toJsonValue(value));
                } catch (JSONException e) {
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
        return json;
    }

    /**
     * Boxed ints, longs and booleans from the varargs reach here as Number or Boolean and pass
     * through unchanged, as do JSON objects, arrays and strings.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Lists are converted item by item, recursing for nested lists and objects; a null item
        // becomes JSONObject.NULL so the array keeps its length and positions.
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        // String arrays are copied element by element into a JSON array.
        if (value instanceof String[]) {
            JSONArray array = new JSONArray();
            for (String item : (String[]) value) {
                array.put(item);
            }
            return array;
        }
        // Anything else is serialised by Gson and parsed back, so it must serialise to a JSON
        // object; a value whose Gson form is not an object, or a null that Gson writes as "null",
        // makes the JSONObject constructor throw JSONException.
        return new JSONObject(GSON.toJson(value));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns "" instead of null so callers can use the result as a value without a check; json()
     * still keeps an empty string, so the key is sent as "".
     */
    private static String userId(Context context) {
        Context ctx = context(context);
        return ctx == null ? "" : nullToEmpty(UserPrefs.getCurrentUserId(ctx));
    }

    // ---------------------------------------------------------------------------------------
    // generic and rebuilt commands

    /**
     * Rebuild of a command (after a reconnect): same JSON, same serial, new config.
     */
    public static Command createCommand(Context context, JSONObject jsonObject, int cmd, long serial,
                                        RequestConfig config) {
        // optString gives "" when the body has no uid, so such a rebuild defaults to server-only
        // routing.
        String uid = jsonObject.optString("uid");
        return build(context, cmd, serial, uid, jsonObject, config);
    }

    /**
     * Resend of the JSON under serial (a new one when serial <= 0).
     */
    public static Command createCommand(Context context, JSONObject jsonObject, long serial) {
        // optInt gives 0 when the body has no cmd, and the config is null so a new default config
        // and retry plan are built.
        return createCommand(context, jsonObject, jsonObject.optInt("cmd"), serial, null);
    }

    public static Command createCommand(int cmd, JSONObject jsonObject) {
        // A null body becomes an empty one, so the command carries only cmd, serial and userName.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Null context means userName, when missing, comes from the application context's
        // preferences.
        return build(null, cmd, 0, jsonObject.optString("uid"), jsonObject, null);
    }

    public static Command buildCommand(Context context, JSONObject jsonObject, int cmd, int param,
                                       RequestConfig config) throws JSONException {
        // A null body is replaced by an empty one; the routing uid is read from the body, as in
        // createCommand.
        JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
        return build(context, cmd, 0, json.optString("uid"), json, config);
    }

    /**
     * cmd 259: authority of a scene.
     */
    public static Command buildCommand(String uid, String userId, String sceneId) {
        // Routed to the hub uid; querySceneAuthority sends the same cmd to the server with
        // familyId and userId instead.
        return command(null, 259, uid, null, "uid", uid, "userId", userId, "sceneId", sceneId);
    }

    // ---------------------------------------------------------------------------------------
    // session, login, account

    /**
     * cmd 0, the session key request, to the server (uid "") or to a hub.
     *
     * @param deviceId app version code (as the caller fills it)
     */
    public static Command createCommand(Context context, String uid, String deviceId, String sysVersion,
                                        String phoneInfo, String language, RequestConfig config) {
        // The body's uid is "" when uid is null, so the key is always present; routing uses the
        // raw uid, and a null uid counts as empty, giving server-only.
        return command(context, 0, uid, config, "uid", nullToEmpty(uid), "source", AppConfig.AppConfig,
                "softwareVersion", deviceId, "sysVersion", sysVersion, "hardwareVersion", phoneInfo,
                "language", language);
    }

    /**
     * cmd 2, login to the server (loginType 4) or to a hub (3).
     */
    public static Command create(Context context, LoginParam loginParam, RequestConfig config) {
        // A hub login routes to the hub's uid; any other login goes to the server with uid "".
        String uid = loginParam.isLoginHub() ? loginParam.hubUid : "";
        // userName, password and familyId are forced to "" when null so they are always sent, and
        // build() then leaves the given userName alone rather than filling in the last login name.
        return command(context, 2, uid, config, "userName", nullToEmpty(loginParam.userName),
                "password", nullToEmpty(loginParam.md5Password), "familyId", nullToEmpty(loginParam.familyId),
                "type", loginParam.loginType, "uid", uid);
    }

    public static Command createLogoutCommand(Context context, String uid, String userId, int type) {
        // No config is passed, so routing follows defaultConfig for the uid.
        return command(context, 56, uid, null, "uid", uid, "userId", userId, "type", type);
    }

    /**
     * cmd 32 to a hub (local) or, with uid "", over the server connection.
     */
    public static Command createHeartbeatCommand(Context context, String uid, String userId) {
        // The heartbeat never falls back: a hub heartbeat stays local-only and the server one
        // remote-only, unlike defaultConfig, which lets hub requests go either way.
        RequestConfig config = TextUtils.isEmpty(uid) ? RequestConfig.getOnlyRemoteConfig()
                : RequestConfig.getOnlyLocalConfig();
        return command(context, 32, uid, config, "uid", uid, "userId", userId);
    }

    public static Command createHeartbeatCommand(Context context) {
        // The server heartbeat, with the user id from the stored preferences.
        return createHeartbeatCommand(context, "", userId(context));
    }

    public static Command createPhoneTokenReport(Context context, String language, String os, String phoneToken) {
        // userId comes from preferences, "" when no context is available.
        return command(context, 83, "", null, "userId", userId(context), "language", language, "os", os,
                "phoneToken", phoneToken);
    }

    public static Command createRegisterRequest(Context context, String account, String fallbackAccount,
                                                String zone, String country, String state, String city) {
        // account is sent as userName; a null account is left out and build() then fills userName
        // from the last login.
        return command(context, 51, "", null, "userName", account, "fallbackAccount", fallbackAccount,
                "zone", zone, "country", country, "state", state, "city", city);
    }

    /**
     * cmd 49: send a verification code by SMS; type 0 register, 1 reset password.
     */
    public static Command createGetSmsCode(Context context, String phone, int type) {
        // Sent to the server; type as described above is passed through unchecked.
        return command(context, 49, "", null, "phone", phone, "type", type);
    }

    /**
     * cmd 68: send a verification code by email; type 0 register, 1 reset password, 2 bind, 4 change
     * the bound email.
     */
    public static Command createGetEmailCode(Context context, String email, int type) {
        // Server-only like the SMS variant.
        return command(context, 68, "", null, "email", email, "type", type);
    }

    public static Command checkSmsCode(Context context, String phone, String code) {
        // Server-side check of the code sent by cmd 49.
        return command(context, 50, "", null, "phone", phone, "code", code);
    }

    public static Command checkEmailCode(Context context, String email, String code) {
        // Server-side check of the code sent by cmd 68.
        return command(context, 69, "", null, "email", email, "code", code);
    }

    public static Command createResetPasswordCommand(Context context, String password) {
        // Carries only the new password; the user comes from userName, filled by build() from the
        // last login.
        return command(context, 74, "", null, "password", password);
    }

    public static Command createUserBind(Context context, int bindType, String bindName, String bindPassword) {
        // bindType goes out under "type" and bindPassword under "password".
        return command(context, 67, "", null, "type", bindType, "bindName", bindName, "password", bindPassword);
    }

    public static Command createThirdRegister(Context context, String userName, String longitude, String latitude,
                                              int timeOffset, String token, String country, String state,
                                              String city, String familyId) {
        // userName is sent as "thirdAccount", so build() still adds userName from the last login.
        return command(context, 121, "", null, "thirdAccount", userName, "longitude", longitude,
                "latitude", latitude, "timeOffset", timeOffset, "token", token, "country", country,
                "state", state, "city", city, "familyId", familyId);
    }

    public static Command createThirdBindCommand(Context context, String thirdAccountId, String thirdToken,
                                                 String thirdUserId, String thirdNickname, int bindType,
                                                 String bindExtra, String bindExtraTwo) {
        // The parameter names differ from the keys: thirdToken is "token", thirdNickname
        // "thirdUserName", bindType "registerType".
        return command(context, 122, "", null, "thirdAccountId", thirdAccountId, "token", thirdToken,
                "thirdUserId", thirdUserId, "thirdUserName", thirdNickname, "registerType", bindType,
                "extra", bindExtra, "extraTwo", bindExtraTwo);
    }

    public static Command createThirdVerify(Context context, String thirdAccount, int codeType) {
        // codeType is sent as "registerType".
        return command(context, 123, "", null, "thirdAccount", thirdAccount, "registerType", codeType);
    }

    public static Command createThirdUnbind(Context context, String thirdId) {
        // Removes the third-party account thirdId from the current user.
        return command(context, 126, "", null, "thirdAccountId", thirdId, "userId", userId(context));
    }

    public static Command createThirdAccountQuery(Context context, JSONArray registerTypes) {
        // The list of register types is sent as given under "registerTypeList".
        return command(context, 252, "", null, "userId", userId(context), "registerTypeList", registerTypes);
    }

    // ---------------------------------------------------------------------------------------
    // data load and sync

    /**
     * cmd 3, which tables of the family (or hub) changed since lastUpdateTime (seconds).
     */
    public static Command createStatisticsCommand(Context context, String familyId, String uid, long lastUpdateTime,
                                                  RequestConfig config) {
        // A null config lets routing follow the uid; the body's "uid" key is dropped when uid is
        // null.
        return command(context, 3, uid, config, "userId", userId(context), "familyId", familyId, "uid", uid,
                "lastUpdateTime", lastUpdateTime);
    }

    /**
     * cmd 4, one page of a table (or of all tables) of the target.
     *
     * @param lastUpdateTime seconds
     */
    public static Command createReadDataRequest(Context context, LoadTarget target, String userId,
                                                long lastUpdateTime, int pageIndex, String dataType,
                                                RequestConfig config) {
        // Every key comes from target, so target must not be null; null fields such as tableName
        // or deviceId are simply left out, which is how a read of all tables differs from a read
        // of one.
        return command(context, 4, target.uid, config, "uid", target.uid, "userId", userId,
                "familyId", target.familyId, "deviceId", target.deviceId, "tableName", target.tableName,
                "lastUpdateTime", lastUpdateTime, "pageIndex", pageIndex, "dataType", dataType);
    }

    public static Command createWifiDeviceDataRequest(Context context, String userName, String familyId,
                                                      String uid, long startUpdateTime, int requestCount,
                                                      String languageId) {
        // startUpdateTime is sent as "lastUpdateTime" and requestCount as "readCount".
        return command(context, 147, uid, null, "userName", userName, "userId", userId(context),
                "familyId", familyId, "uid", uid, "lastUpdateTime", startUpdateTime, "readCount", requestCount,
                "language", languageId);
    }

    public static Command createSpecialDataRequest(Context context, String familyId, JSONArray tableNames, int type) {
        // Server-only; tableNames is passed through as a JSON array.
        return command(context, 250, "", null, "userId", userId(context), "familyId", familyId,
                "tableNameList", tableNames, "type", type);
    }

    public static Command createSyscnDataCommand(Context context, String uid, String dataType, JSONArray data) {
        // Routed to uid when it names a hub; data is sent as given.
        return command(context, 253, uid, null, "uid", uid, "dataType", dataType, "data", data);
    }

    public static Command createQueryLastMessageRequest(Context context, String familyId, long updateTime) {
        // Server-only; updateTime is sent as "lastUpdateTime".
        return command(context, 171, "", null, "userId", userId(context), "familyId", familyId,
                "lastUpdateTime", updateTime);
    }

    public static Command createUserMessageRequest(Context context, String familyId, String uid, String type,
                                                   String startTime, String endTime, int pageStartId,
                                                   int pageIndex, int pageFlag) {
        // pageStartId is sent as "startId"; start and end times are strings passed through
        // unchanged.
        return command(context, 172, uid, null, "userId", userId(context), "familyId", familyId, "uid", uid,
                "type", type, "startTime", startTime, "endTime", endTime, "startId", pageStartId,
                "pageIndex", pageIndex, "pageFlag", pageFlag);
    }

    public static Command createDeviceDataUpload(Context context, String deviceId, int deviceType, int pageCount,
                                                 int pageIndex, int pageSize, java.util.List<?> pageData) {
        // pageCount goes out as "tPage"; each item of pageData is converted by toJsonValue, so
        // plain objects are serialised through Gson.
        return command(context, 251, "", null, "deviceId", deviceId, "deviceType", deviceType,
                "tPage", pageCount, "pageIndex", pageIndex, "pageSize", pageSize, "data", pageData);
    }

    public static Command createUploadBleRecordCommand(Context context, String deviceId, int deviceType,
                                                       int pageCount, int pageIndex, int pageSize,
                                                       java.util.List<?> records) {
        // Same cmd 251 and body as createDeviceDataUpload; only the parameter name differs.
        return createDeviceDataUpload(context, deviceId, deviceType, pageCount, pageIndex, pageSize, records);
    }

    // ---------------------------------------------------------------------------------------
    // device control and devices

    /**
     * cmd 15, device control (also sent over the LAN when isLan).
     */
    public static Command createCommand(Context context, String uid, String familyId, String deviceId,
                                        int deviceType, int delayTime, String order, int value1, int value2,
                                        int value3, int value4, int value5, int timerDay, int timerTime,
                                        int subCmd, boolean forAllDevice, RequestConfig config,
                                        JSONObject extendObject, boolean isLan) {
        // isLan only matters when no config is given; an explicit config wins and is used
        // unchanged.
        if (isLan && config == null) {
            config = RequestConfig.getOnlyLocalConfig(true);
        }
        Command command = command(context, 15, uid, config, "uid", uid, "familyId", familyId,
                "deviceId", deviceId, "deviceType", deviceType, "delayTime", delayTime, "order", order,
                "value1", value1, "value2", value2, "value3", value3, "value4", value4, "value5", value5,
                "timerDay", timerDay, "timerTime", timerTime, "subCmd", subCmd,
                "forAllDevice", forAllDevice ? 1 : 0);
        // Extra keys are added after build() has run, into the object getJsonObject() returns, so
        // any same-named key, including a control value, is replaced by the extension's value.
        if (extendObject != null) {
            JSONObject json = command.getJsonObject();
            java.util.Iterator<String> keys = extendObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    json.put(key, extendObject.get(key));
                } catch (JSONException e) {
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
        return command;
    }

    public static Command createCommand(Context context, String uid, String familyId, String deviceId,
                                        int deviceType, int subCmd, String order, int value1, int value2,
                                        int value3, int value4, int value5, int timerDay, int timerTime,
                                        boolean forAllDevice, RequestConfig config) {
        // Argument order differs from the full overload: subCmd comes before order here and lands
        // in the right slot; delayTime is 0, no extension and no LAN-only config.
        return createCommand(context, uid, familyId, deviceId, deviceType, 0, order, value1, value2, value3,
                value4, value5, timerDay, timerTime, subCmd, forAllDevice, config, null, false);
    }

    public static Command createCommand(Context context, String uid, String familyId, String deviceId,
                                        String order, int value1, int value2, int value3, int value4,
                                        int value5, int timerDay, int timerTime, int subCmd, int serialFlag,
                                        String randomId) {
        // deviceType and delayTime are 0 and routing follows the uid, since no config is given.
        Command command = createCommand(context, uid, familyId, deviceId, 0, 0, order, value1, value2, value3,
                value4, value5, timerDay, timerTime, subCmd, false, null, null, false);
        try {
            // serialFlag and randomId are added after the body is built; a null randomId is sent
            // as "".
            command.getJsonObject().put("serialFlag", serialFlag).put("randomId", nullToEmpty(randomId));
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
        return command;
    }

    public static Command createSearchCommand(Context context, String uid, String userName, String operate,
                                              int houseId) {
        // operate is sent as "type" and houseId, an int, as "familyId".
        return command(context, 5, uid, null, "uid", uid, "userName", userName, "type", operate,
                "familyId", houseId);
    }

    public static Command deleteDevice(Context context, String uid, String familyId, String deviceId, String extAddr) {
        // Routed to the hub uid; a null extAddr is left out.
        return command(context, 18, uid, null, "uid", uid, "familyId", familyId, "deviceId", deviceId,
                "extAddr", extAddr);
    }

    /**
     * cmd 48, binding a Wi-Fi/BLE device (its address) to the account.
     */
    public static Command createBindCommand(Context context, String extAddr, String version, JSONObject data) {
        // No deviceType, so the key is left out of the body.
        return createBindCommand(context, extAddr, version, null, data);
    }

    public static Command createBindCommand(Context context, String extAddr, String version, String deviceType,
                                            JSONObject data) {
        // The device address is sent under both "uid" and "extAddr", but routing uses "", so the
        // request always goes to the server.
        return command(context, 48, "", null, "uid", extAddr, "extAddr", extAddr, "version", version,
                "deviceType", deviceType, "userId", userId(context), "data", data);
    }

    public static Command createUnbindCommand(Context context, String uid) {
        // Server-only; the current user id comes from preferences.
        return command(context, 72, "", null, "uid", uid, "userId", userId(context));
    }

    public static Command createDeviceUnbindRequest(Context context, String uid, String familyId) {
        // Server-only, with the device's uid and family in the body.
        return command(context, 66, "", null, "uid", uid, "familyId", familyId);
    }

    public static Command createGatewayBindCommand(Context context, String gatewayUid, String familyId) {
        // Server-only; binds the gateway to the family for the current user.
        return command(context, 215, "", null, "uid", gatewayUid, "familyId", familyId, "userId", userId(context));
    }

    public static Command createBindStatusCommand(Context context, java.util.List<String> uidList) {
        // The uid list becomes a JSON array of strings.
        return command(context, 233, "", null, "uidList", uidList);
    }

    public static Command createHubOnlineStatusCommand(Context context, String familyId) {
        // Asks the server about the hubs of one family.
        return command(context, 230, "", null, "familyId", familyId);
    }

    public static Command createCheckHubUpgradeCommand(Context context, String familyId) {
        // Server-only check for hub upgrades of a family.
        return command(context, 208, "", null, "familyId", familyId);
    }

    public static Command createSettingCommand(Context context, String userName, String uid, String deviceId,
                                               String paramId, int paramType, String paramValue, JSONArray params) {
        // params is sent under "deviceSettings"; single-parameter fields and the list may be sent
        // together, nulls left out.
        return command(context, 185, uid, null, "userName", userName, "uid", uid, "deviceId", deviceId,
                "paramId", paramId, "paramType", paramType, "paramValue", paramValue, "deviceSettings", params);
    }

    public static Command createSetSubDeviceTypeCommand(Context context, String logId, String uid, String deviceId,
                                                        int subDeviceType) {
        // Routed to the hub uid with the log id as given.
        return command(context, 218, uid, null, "logId", logId, "uid", uid, "deviceId", deviceId,
                "subDeviceType", subDeviceType);
    }

    public static Command createSetFrequentlyModeCommand(Context context, String uid, String familyId,
                                                         String frequentlyModeId, String name, String order,
                                                         int value1, int value2, int value3, int value4) {
        // All four values are always sent, even when 0.
        return command(context, 104, uid, null, "uid", uid, "familyId", familyId,
                "frequentlyModeId", frequentlyModeId, "name", name, "order", order, "value1", value1,
                "value2", value2, "value3", value3, "value4", value4);
    }

    public static Command createOffDelayRequest(Context context, String familyId, String uid, String deviceId,
                                                int delayTime, boolean enable) {
        // enable is sent as 1 or 0.
        return command(context, 119, uid, null, "familyId", familyId, "uid", uid, "deviceId", deviceId,
                "delayTime", delayTime, "enable", enable ? 1 : 0);
    }

    public static Command createQueryPowerCommand(Context context, String deviceId, String familyId) {
        // Server-only query; a null deviceId is left out.
        return command(context, 128, "", null, "deviceId", deviceId, "familyId", familyId);
    }

    public static Command createStatusRecordCommand(Context context, String uid, String ownerId, String userName,
                                                    String deviceId, int maxSequence, int minSequence,
                                                    int readCount, int flag) {
        // The sequence bounds and readCount are sent as given; flag is passed through.
        return command(context, 130, uid, null, "uid", uid, "ownerId", ownerId, "userName", userName,
                "deviceId", deviceId, "maxSequence", maxSequence, "minSequence", minSequence,
                "readCount", readCount, "flag", flag);
    }

    public static Command createSensorAverageRequest(Context context, String familyId, String uid, String deviceId,
                                                     int dataType) {
        // Routed to the hub uid.
        return command(context, 163, uid, null, "familyId", familyId, "uid", uid, "deviceId", deviceId,
                "dataType", dataType);
    }

    public static Command createAlarmLevelRequest(Context context, String userName, String uid, String deviceId,
                                                  int level, int value) {
        // Routed to the hub uid; level and value are ints sent unchanged.
        return command(context, 149, uid, null, "userName", userName, "uid", uid, "deviceId", deviceId,
                "level", level, "value", value);
    }

    public static Command createAlarmMuteRequest(Context context, String userName, String uid, String deviceId,
                                                 int mute, int value) {
        // Same shape as the alarm level request with "mute" in place of "level".
        return command(context, 152, uid, null, "userName", userName, "uid", uid, "deviceId", deviceId,
                "mute", mute, "value", value);
    }

    public static Command clearArm(Context context, String uid, String deviceId, int online) {
        // Routed to the hub uid; online is sent as given.
        return command(context, 151, uid, null, "uid", uid, "deviceId", deviceId, "online", online);
    }

    public static Command createSecurityArmRequest(Context context, String uid, String familyId, String securityId,
                                                   int armMode, int type, int flag) {
        // armMode is sent as "isArm".
        return command(context, 117, uid, null, "uid", uid, "familyId", familyId, "securityId", securityId,
                "isArm", armMode, "type", type, "flag", flag);
    }

    public static Command createSetSecurityWarningCommand(Context context, String userId, String securityId,
                                                          int warningType, java.util.List<?> addList,
                                                          java.util.List<?> modifyList, java.util.List<?> deleteList) {
        // Server-only; any of the three lists that is null is left out, so a caller can send only
        // additions, for example.
        return command(context, 131, "", null, "userId", userId, "securityId", securityId,
                "warningType", warningType, "addList", addList, "modifyList", modifyList, "deleteList", deleteList);
    }

    public static Command createSetMessagePushCommand(Context context, Object messagePush) {
        JSONObject json;
        try {
            // A null or non-object value makes conversion throw and yields an empty body; a value
            // that converts to a JSON array or string makes the cast throw ClassCastException
            // instead.
            json = (JSONObject) toJsonValue(messagePush);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        // Built directly with uid "", so it always goes to the server.
        return build(context, 97, 0, "", json, null);
    }

    public static Command createAddCamera(Context context, String uid, String nickname, int position, String password) {
        // Server-only, even though the camera's uid is in the body.
        return command(context, 54, "", null, "uid", uid, "nickname", nickname, "position", position,
                "password", password);
    }

    // ---------------------------------------------------------------------------------------
    // IR learning

    public static Command createStartLearningCommand(Context context, String uid, String userName, String deviceId,
                                                     String remoteId, int operate, String keyId, String keyName) {
        // Routed to the hub uid; operate is sent as given.
        return command(context, 25, uid, null, "uid", uid, "userName", userName, "deviceId", deviceId,
                "remoteId", remoteId, "operate", operate, "keyId", keyId, "keyName", keyName);
    }

    public static Command createStopLearningCommand(Context context, String uid, String userName, String deviceId) {
        // Routed to the hub uid to end learning on the device.
        return command(context, 26, uid, null, "uid", uid, "userName", userName, "deviceId", deviceId);
    }

    public static Command deleteIrKey(Context context, String deviceIrId, String uid, String remoteId, String keyId,
                                      int type) {
        // Routed to the hub uid with the IR device, remote and key ids.
        return command(context, 65, uid, null, "deviceIrId", deviceIrId, "uid", uid, "remoteId", remoteId,
                "keyId", keyId, "type", type);
    }

    // ---------------------------------------------------------------------------------------
    // rooms, timers, scenes, linkages

    /**
     * cmd 8 (add, room without id) or 10 (modify) of a room of the family.
     */
    public static Command createRoomCommand(Context context, String familyId, Object room) {
        // The room is converted first so its id can be read back from the JSON form.
        JSONObject json = json("familyId", familyId, "room", room);
        JSONObject roomJson = json.optJSONObject("room");
        // A null room, a room that is not an object, or one with no or empty roomId gives 8; e.g.
        // {"roomId":"r1"} gives 10.
        int cmd = roomJson == null || TextUtils.isEmpty(roomJson.optString("roomId")) ? 8 : 10;
        return build(context, cmd, 0, "", json, null);
    }

    public static Command deleteFloor(Context context, String uid, String floorId) {
        // Routed to the hub uid.
        return command(context, 12, uid, null, "uid", uid, "floorId", floorId);
    }

    /**
     * cmd 55 (add, timing without id) or 59 (modify).
     */
    public static Command createTimerRequest(Context context, String uid, String familyId, Object timing) {
        JSONObject json = json("uid", uid, "familyId", familyId, "timing", timing);
        // TextUtils.isEmpty(null) is true, so a missing timing or timingId gives 55; a non-empty
        // timingId gives 59.
        int cmd = TextUtils.isEmpty(json.optJSONObject("timing") == null ? null
                : json.optJSONObject("timing").optString("timingId")) ? 55 : 59;
        // Unlike rooms, timers are routed by the hub uid.
        return build(context, cmd, 0, uid, json, null);
    }

    /**
     * cmd 58 (hub timer) or 213 (activateType 1, server timer): pause 1 stops the timer.
     */
    public static Command createActivateTimerCommand(Context context, String uid, String userName, int activateType,
                                                     String timingId, int isPause) {
        // Only activateType 1 selects 213; every other value, including 0 and 2, selects 58.
        return command(context, activateType == 1 ? 213 : 58, uid, null, "uid", uid, "userName", userName,
                "timingId", timingId, "isPause", isPause);
    }

    public static Command deleteCountdown(Context context, String uid, String countdownId, String deviceId) {
        // Routed to the hub uid.
        return command(context, 111, uid, null, "uid", uid, "countdownId", countdownId, "deviceId", deviceId);
    }

    /**
     * cmd 133 (add, group without id) or 134 (modify).
     */
    public static Command createTimingGroupRequest(Context context, Object timingGroup, java.util.List<?> timings) {
        JSONObject json = json("timingGroup", timingGroup, "timingList", timings);
        JSONObject group = json.optJSONObject("timingGroup");
        // A group with no or empty timingGroupId gives 133, otherwise 134; the timing list is sent
        // either way.
        int cmd = group == null || TextUtils.isEmpty(group.optString("timingGroupId")) ? 133 : 134;
        return build(context, cmd, 0, "", json, null);
    }

    public static Command createDeleteTimingGroup(Context context, String timingGroupId, int isPause) {
        // Server-only; isPause is sent as given.
        return command(context, 136, "", null, "timingGroupId", timingGroupId, "isPause", isPause);
    }

    public static Command createAddSceneBindCommand(Context context, String uid, String sceneNo, java.util.List<?> binds) {
        // Routed to the hub uid.
        return command(context, 194, uid, null, "uid", uid, "sceneNo", sceneNo, "sceneBindList", binds);
    }

    public static Command createModifySceneBindCommand(Context context, String sceneNo, String uid,
                                                       java.util.List<?> binds) {
        // Same body as the add with cmd 195.
        return command(context, 195, uid, null, "uid", uid, "sceneNo", sceneNo, "sceneBindList", binds);
    }

    public static Command createDeleteSceneBind(Context context, String sceneNo, String userName,
                                                java.util.List<?> binds) {
        // Server-only, even though the scene may belong to a hub.
        return command(context, 196, "", null, "sceneNo", sceneNo, "userName", userName, "sceneBindList", binds);
    }

    /**
     * cmd 191 (add, no sceneNo) or 192 (modify) of a scene's own fields.
     */
    public static Command createSceneInfoCommand(Context context, String familyId, String sceneNo, String sceneName,
                                                 int pic) {
        // An empty sceneNo selects 191 and is turned into null so the key is left out rather than
        // sent as "".
        return command(context, TextUtils.isEmpty(sceneNo) ? 191 : 192, "", null, "familyId", familyId,
                "sceneNo", TextUtils.isEmpty(sceneNo) ? null : sceneNo, "sceneName", sceneName, "pic", pic);
    }

    public static Command createAddLinkageCommand(Context context, String uid, String userName, String familyId,
                                                  String linkageName, String conditionRelation,
                                                  java.util.List<?> conditionList, java.util.List<?> outputList) {
        // Routed to the hub uid; null lists are left out.
        return command(context, 164, uid, null, "uid", uid, "userName", userName, "familyId", familyId,
                "linkageName", linkageName, "conditionRelation", conditionRelation,
                "linkageConditionList", conditionList, "linkageOutputList", outputList);
    }

    /**
     * cmd 167: isPause 1 pauses the linkage, 0 runs it again.
     */
    public static Command createActivateLinkageCommand(Context context, String uid, String userName, String linkageId,
                                                       int isPause) {
        // Routed to the hub uid.
        return command(context, 167, uid, null, "uid", uid, "userName", userName, "linkageId", linkageId,
                "isPause", isPause);
    }

    public static Command createEnableSceneCommand(Context context, String uid, String sceneNo, int state,
                                                   RequestConfig config) {
        // Caller may pass a config; null falls back to routing by uid.
        return command(context, 197, uid, config, "uid", uid, "sceneNo", sceneNo, "state", state);
    }

    public static Command createSetLinkageCommand(Context context, String uid, String userName, int linkageType,
                                                  String linkageId, String linkageName, String conditionRelation,
                                                  java.util.List<?> addConditionList, java.util.List<?> addOutputList,
                                                  java.util.List<?> modifyConditionList,
                                                  java.util.List<?> modifyOutputList,
                                                  java.util.List<?> deleteConditionList,
                                                  java.util.List<?> deleteOutputList) {
        // Null add, modify or delete lists are left out, so only the changed parts of the linkage
        // are sent.
        return command(context, 165, uid, null, "uid", uid, "userName", userName, "type", linkageType,
                "linkageId", linkageId, "linkageName", linkageName, "conditionRelation", conditionRelation,
                "addConditionList", addConditionList, "addOutputList", addOutputList,
                "modifyConditionList", modifyConditionList, "modifyOutputList", modifyOutputList,
                "deleteConditionList", deleteConditionList, "deleteOutputList", deleteOutputList);
    }

    public static Command createThemeSettingCommand(String userName, String uid, JSONObject theme) {
        // Null context means a missing userName is read through the application context.
        return command(null, 271, uid, null, "userName", userName, "uid", uid, "theme", theme);
    }

    // ---------------------------------------------------------------------------------------
    // family

    public static Command queryFamily(String userId, int type) {
        // All family requests go to the server with uid "" and a null context.
        return command(null, 201, "", null, "userId", userId, "type", type);
    }

    public static Command queryAdminFamily(String userId) {
        // Server-only, like the other family queries.
        return command(null, 240, "", null, "userId", userId);
    }

    public static Command queryFamilyInfo(String familyId) {
        // Server-only family details query.
        return command(null, 241, "", null, "familyId", familyId);
    }

    public static Command getFamilyCommand(String uid, String familyId) {
        // The uid is only a body key here; routing stays on the server.
        return command(null, 265, "", null, "uid", uid, "familyId", familyId);
    }

    /**
     * The families the hubs (uids) belong to.
     */
    public static Command queryFamilyList(Context context, java.util.List<String> uids) {
        // Server-only; the uid list becomes a JSON array.
        return command(context, 242, "", null, "uidList", uids);
    }

    public static Command addFamily(String userId, String familyName) {
        // Server-only family creation.
        return command(null, 173, "", null, "userId", userId, "familyName", familyName);
    }

    public static Command deleteFamily(String userId, String familyId) {
        // Server-only.
        return command(null, 175, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command recoveryFamily(String userId, String familyId) {
        // Server-only.
        return command(null, 256, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command leaveFamily(String userId, String familyId) {
        // Server-only.
        return command(null, 203, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command joinFamily(String userId, String familyId) {
        // Server-only.
        return command(null, 226, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command joinFamilyAsAdmin(String userId, String familyId) {
        // Server-only.
        return command(null, 232, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command respondJoinFamily(String inviteId, int isAdmit) {
        // isAdmit is sent as given.
        return command(null, 227, "", null, "inviteId", inviteId, "isAdmit", isAdmit);
    }

    public static Command inviteFamily(String userId, String familyId, String authFamilyId, int userType,
                                       java.util.List<?> rooms, java.util.List<?> devices, JSONObject extra) {
        // Passes null scenes, so the scenes key is left out.
        return inviteFamily(userId, familyId, authFamilyId, userType, rooms, devices, null, extra);
    }

    public static Command inviteFamily(String userId, String familyId, String authFamilyId, int userType,
                                       java.util.List<?> rooms, java.util.List<?> devices, java.util.List<?> scenes,
                                       JSONObject extra) {
        // userId goes out under "userName", so build() keeps it; a null userId is left out and
        // build() then fills userName from the last login.
        return command(null, 176, "", null, "userName", userId, "familyId", familyId,
                "authFamilyId", authFamilyId, "userType", userType, "rooms", rooms, "devices", devices,
                "scenes", scenes, "extra", extra);
    }

    public static Command queryFamilyUsers(String userId, String familyId) {
        // Server-only.
        return command(null, 179, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command deleteFamilyUser(String familyUserId) {
        // Server-only.
        return command(null, 202, "", null, "familyUserId", familyUserId);
    }

    public static Command modifyFamilyMember(String familyUserId, String nickname) {
        // nickname is sent as "nicknameInFamily".
        return command(null, 207, "", null, "familyUserId", familyUserId, "nicknameInFamily", nickname);
    }

    public static Command createFamilyMemberResponseCommand(Context context, String inviteId, int status) {
        // status is sent as "response".
        return command(context, 178, "", null, "inviteId", inviteId, "response", status);
    }

    public static Command createFamilyKeyCommand(Context context, String familyId) {
        // Server-only.
        return command(context, 282, "", null, "familyId", familyId);
    }

    public static Command modifyAdminAuthority(String familyId, String userId, int authority) {
        // Server-only.
        return command(null, 231, "", null, "familyId", familyId, "userId", userId, "authority", authority);
    }

    public static Command modifyAuthorityDevice(String familyId, String userId, java.util.List<?> deviceAuthorities) {
        // The authority list is sent under "data".
        return command(null, 237, "", null, "familyId", familyId, "userId", userId, "data", deviceAuthorities);
    }

    public static Command modifyAuthorityRoom(String familyId, String userId, String roomIds, int isAuthorized) {
        // roomIds goes out under "roomId" as a single string.
        return command(null, 236, "", null, "familyId", familyId, "userId", userId, "roomId", roomIds,
                "isAuthorized", isAuthorized);
    }

    public static Command modifyAuthorityUser(String familyId, String userId, int authorityRange,
                                              java.util.List<?> authorities) {
        // The authority list is sent under "data".
        return command(null, 260, "", null, "familyId", familyId, "userId", userId,
                "authorityRange", authorityRange, "data", authorities);
    }

    public static Command queryRoomAuthority(String userId, String familyId) {
        // Server-only.
        return command(null, 234, "", null, "userId", userId, "familyId", familyId);
    }

    public static Command queryDeviceAuthority(String userId, String uid, String familyId) {
        // The uid is a body key only; routing stays on the server.
        return command(null, 235, "", null, "userId", userId, "uid", uid, "familyId", familyId);
    }

    public static Command querySceneAuthority(String familyId, String userId) {
        // Same cmd as the hub-routed buildCommand, but sent to the server.
        return command(null, 259, "", null, "familyId", familyId, "userId", userId);
    }

    public static Command queryNotificationAuth(String familyId, int authorityRange, String userId) {
        // Server-only.
        return command(null, 276, "", null, "familyId", familyId, "authorityRange", authorityRange,
                "userId", userId);
    }

    // ---------------------------------------------------------------------------------------
    // cameras, voice, push

    public static Command createDanaleGetTokenCommand(Context context, String uid, String familyId) {
        // Server-only token request for the given uid and family.
        return command(context, 148, "", null, "uid", uid, "familyId", familyId);
    }

    public static Command createDanaleSearchUserNameCommand(Context context, java.util.List<String> uuids) {
        // The uuid list becomes a JSON array.
        return command(context, 137, "", null, "uuidList", uuids);
    }

    public static Command createVoiceControlCommand(String familyId, String userId, String phoneId, String text) {
        // Server-only; the text is sent as given.
        return command(null, 238, "", null, "familyId", familyId, "userId", userId, "phoneId", phoneId,
                "text", text);
    }

    public static Command createEndVoiceControlCommand(String familyId, String phoneId) {
        // Server-only end of the session started by cmd 238.
        return command(null, 239, "", null, "familyId", familyId, "phoneId", phoneId);
    }

    /**
     * Acknowledges a push message: same cmd and serial as the push.
     */
    public static Command createAckCommand(Context context, int cmd, String messageId, long serial, int type) {
        // Passing the push's serial keeps it, since build() only generates one when serial is 0 or
        // below; the ack always goes to the server.
        return build(context, cmd, serial, "", json("messageId", messageId, "type", type), null);
    }
}
