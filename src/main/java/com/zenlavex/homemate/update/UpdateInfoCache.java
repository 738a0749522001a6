/*
 * Persists update prompt data in SharedPrefs: the second at which a prompt was shown, keyed by
 * update id and version, and the whole UpdateInfo as JSON under one fixed key.
 */
package com.zenlavex.homemate.update;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.util.json.JsonConverter;

/**
 * 升级信息缓存类
 */
public class UpdateInfoCache {
    /**
     * 记录更新时间
     *
     * @param updateInfo
     */
    public static void saveUpdateTime(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            // Stored as whole seconds cast to int, e.g. 12,345,678 ms becomes 12,345.
            SharedPrefs.saveInt(SharedPrefs.buildCacheKey(updateInfo.getId() + "_" + updateInfo.getVersion()),
                    (int) (System.currentTimeMillis() / 1000));
        }
    }

    /**
     * 获取升级时间
     *
     * @param updateInfo
     * @return
     */
    public static int getUpdateTime(UpdateInfo updateInfo) {
        // Returns -1 only for null info; for a key that was never saved, it returns whatever
        // SharedPrefs.getInt gives.
        int updateTime = -1;
        if (updateInfo != null) {
            updateTime = SharedPrefs.getInt(
                    SharedPrefs.buildCacheKey(updateInfo.getId()
                            + "_" + updateInfo.getVersion()));
        }
        return updateTime;
    }

    /**
     * 清除升级信息
     */
    public static void clearUpgradeInfo() {
        // Uses the same cache key as saveUpgradeInfo.
        SharedPrefs.removeValue(SharedPrefs.buildCacheKey("key_upgradeInfo"));
    }

    public static void saveUpgradeInfo(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            String updateInfoJson = JsonConverter.getInstance().toJson(updateInfo);
            SharedPrefs.saveString(SharedPrefs.buildCacheKey("key_upgradeInfo"), updateInfoJson);
        }
    }
}
