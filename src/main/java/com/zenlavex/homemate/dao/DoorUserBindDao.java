/*
 * Looks up doorUserBind rows through the inherited querySingle and queryList, using one instance
 * built when the class loads, since the constructor is private. The constructor sets the table and
 * row class those queries use. saveString only forwards to AppPrefs and touches no table.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.prefs.AppPrefs;

import java.util.List;

/**
 * The members of BLE locks (doorUserBind table, by the lock's extAddr) and a few lock values kept
 * in the app preferences.
 */
public class DoorUserBindDao extends BaseDao {
    private static DoorUserBindDao instance = new DoorUserBindDao();

    private DoorUserBindDao() {
        tableName = "doorUserBind";
        boClass = DoorUserBind.class;
    }

    public static DoorUserBindDao getInstance() {
        return instance;
    }

    /**
     * Both extAddr and authorizedId must match; authorizedId is passed as a string because the
     * query arguments are strings.
     */
    public DoorUserBind getDoorUserBind(String extAddr, int authorizedId) {
        return querySingle("extAddr=? and authorizedId=?", new String[]{extAddr, String.valueOf(authorizedId)});
    }

    public List<DoorUserBind> getDoorUserBinds(String extAddr) {
        // The rows come back in ascending authorizedId order.
        return queryList("extAddr=? order by authorizedId asc", new String[]{extAddr});
    }

    public DoorUserBind selectDoorUserBind(String name) {
        return querySingle("name=?", new String[]{name});
    }

    public void saveString(String key, String value) {
        AppPrefs.saveString(key, value);
    }
}
