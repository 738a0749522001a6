package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenlavex.homemate.bo.Gateway;

/**
 * Hubs (gateway table), keyed by uid; a BLE gateway's uid is its address. Deleting a hub also
 * deletes its binds, devices, statuses, timers, scene binds... (trigger delete_gateway).
 */
public class GatewayDao extends BaseDao {
    private static GatewayDao instance = new GatewayDao();

    private GatewayDao() {
        tableName = "gateway";
        boClass = Gateway.class;
    }

    public static GatewayDao getInstance() {
        return instance;
    }

    public Gateway getGateway(String uid) {
        return querySingle("uid=?", new String[]{uid});
    }

    public String getModelByUid(String uid) {
        return queryString("model", "uid=? and delFlag=0", new String[]{uid});
    }

    public String getHubName(String uid) {
        return queryString("homeName", "uid=? and delFlag=0", new String[]{uid});
    }

    /**
     * The hub's versionID, or -1 when the hub is not stored.
     */
    public int getAppVersionId(String uid) {
        return queryInt("versionID", "uid=? and delFlag=0", new String[]{uid});
    }

    public void updateGateway(Gateway gateway) {
        saveBo(gateway);
    }

    public void updateUserName(String uid, String userName) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        update(values, "uid=?", new String[]{uid});
    }

    public void deleteGateway(Context context, String uid) {
        delete("uid=?", new String[]{uid});
    }
}
