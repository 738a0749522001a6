package com.zenlavex.homemate.core.load;

import java.io.Serializable;

/**
 * What a data load reads: the family's data from the server (empty uid), a hub's data (uid), or one
 * table (tableName), optionally of one device (deviceId). getUpdateTimeKey() names it in the
 * update-time caches and in the load bookkeeping.
 */
public class LoadTarget implements Serializable {

    public String familyId;
    public String uid;
    public String deviceId;
    public String tableName;
    /**
     * 0: all data of the family, 1: one table of the family, 2: one table of a device.
     */
    public int loadType;

    public LoadTarget(String familyId, String uid, String deviceId, String tableName) {
        this.familyId = familyId == null ? "" : familyId;
        this.uid = uid == null ? "" : uid;
        this.deviceId = deviceId == null ? "" : deviceId;
        this.tableName = tableName == null ? "" : tableName;
        this.loadType = this.tableName.isEmpty() ? 0 : (this.deviceId.isEmpty() ? 1 : 2);
    }

    /**
     * All tables of a family, read from the server.
     */
    public static LoadTarget getServerTarget(String familyId) {
        return new LoadTarget(familyId, "", "", "");
    }

    public String getUpdateTimeKey() {
        return familyId + "_" + uid + "_" + deviceId + "_" + tableName;
    }

    @Override
    public String toString() {
        return "LoadTarget{" + getUpdateTimeKey() + '}';
    }
}
