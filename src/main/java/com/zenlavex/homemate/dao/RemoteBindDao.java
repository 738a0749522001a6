package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.RemoteBind;

/**
 * What the keys of remotes control (remoteBind table).
 */
public class RemoteBindDao extends BaseDao {

    public RemoteBindDao() {
        tableName = "remoteBind";
        boClass = RemoteBind.class;
    }

    public void deleteByDeviceId(String deviceId) {
        delete("deviceId=?", new String[]{deviceId});
    }
}
