/*
 * Keeps, in SharedPrefs, the epoch second of the last successful heartbeat for each id, under a
 * key made of "HeartbeatSuccessTime_" followed by the id.
 */
package com.zenlavex.homemate.model.heartbeat;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 记录心跳成功的时间
 *
 */
public class HeartbeatTimeStore extends SharedPrefs {
    private static final String UID_HEARTBEAT_SUCCESS_TIME = "HeartbeatSuccessTime_";

    /**
     * 保存心跳成功的时间
     */
    public static void saveHeartbeatTime(String uid) {
        // Stored as whole seconds cast to int, matching the seconds value that
        // HeartbeatHelper.isHeartbeatOverdue subtracts it from.
        saveInt(buildHeartbeatKey(uid), (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * 获取心跳成功的时间
     */
    public static int getHeartbeatTime(String uid) {
        return getInt(buildHeartbeatKey(uid));
    }

    private static String buildHeartbeatKey(String uid) {
        return UID_HEARTBEAT_SUCCESS_TIME + uid;
    }

    /**
     * 清除所有心跳成功的时间
     */
    public static void initPreferences() {
        removeKeysContaining("Constant.SPF_NAME", UID_HEARTBEAT_SUCCESS_TIME);
    }

}
