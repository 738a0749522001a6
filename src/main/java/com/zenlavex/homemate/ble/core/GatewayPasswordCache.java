/*
 * Keeps the current gateway password in one static field and loads it on demand from the gateway
 * table. The stored password is used only when the gateway is bound to the current family. Both
 * getters fill the cache only while it is empty, so once a non-empty value is loaded every call
 * returns it until clearPassword resets it.
 */
package com.zenlavex.homemate.ble.core;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 网关密码缓存访问器。
 * 对外提供按 uid 查询、内部缓存当前网关密码及清除入口。
 */
public class GatewayPasswordCache {

    private static String cachedPassword = "";

    /**
     * 根据网关 uid 获取密码。
     * 若缓存为空则查询数据库并缓存结果。
     */
    public static String getPassword(String uid) {
        if (StringUtil.isEmpty(cachedPassword)) {
            // Once a non-empty password is cached, the uid argument is not consulted. An empty
            // query result leaves the cache empty, so the next call queries the database again.
            cachedPassword = queryPassword(uid);
        }
        return cachedPassword;
    }

    /**
     * 从数据库查询网关密码。
     */
    public static String queryPassword(String uid) {
        Gateway gateway = GatewayDao.getInstance().getGateway(uid);
        String password = "";
        // A gateway that exists but has no bind record for the current family yields an empty
        // password, as does an unknown uid.
        if (gateway != null && UserGatewayBindDao.getInstance()
                .getBind(FamilyManager.getCurrentFamilyId(), gateway.getUid()) != null) {
            password = gateway.getPassword();
        }
        return password;
    }

    /**
     * 获取当前有效密码。
     * 优先读取已缓存的密码，若无则从 UartManager 获取 uid 后查库。
     */
    public static String getCurrentPassword() {
        String password;
        if (!TextUtils.isEmpty(cachedPassword)) {
            password = cachedPassword;
        } else {
            // The gateway uid is fetched from UartManager only on a cache miss.
            String uid = UartManager.getInstance().getGatewayUid();
            cachedPassword = getPassword(uid);
            password = cachedPassword;
        }
        return password;
    }

    /** 清除缓存密码 */
    public static void clearPassword() {
        cachedPassword = "";
    }
}
