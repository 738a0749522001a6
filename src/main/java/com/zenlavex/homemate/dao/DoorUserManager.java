/*
 * Lists doorUser rows for one device through one instance built when the class loads; the
 * constructor names the table and row class that the inherited queries use.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.DoorUserData;

import java.util.List;

/**
 * The users of a (Zigbee) lock (doorUser table).
 */
public class DoorUserManager extends BaseDao {
    private static DoorUserManager instance = new DoorUserManager();

    private DoorUserManager() {
        tableName = "doorUser";
        boClass = DoorUserData.class;
    }

    public static DoorUserManager getInstance() {
        return instance;
    }

    /**
     * The rows are ordered by ascending authorizedId.
     */
    public List<DoorUserData> getDoorUsers(String deviceId) {
        return queryList("deviceId=? order by authorizedId asc", new String[]{deviceId});
    }
}
