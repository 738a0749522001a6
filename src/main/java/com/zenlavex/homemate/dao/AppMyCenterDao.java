package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppMyCenter;

import java.util.List;

/**
 * The entries of the Me tab (appMyCenter table).
 */
public class AppMyCenterDao extends BaseDao {

    public AppMyCenterDao() {
        tableName = "appMyCenter";
        boClass = AppMyCenter.class;
        textTimes = true;
    }

    /**
     * The factory's entries that this app version has, by group then order.
     */
    public List<AppMyCenter> queryMyCenters(String factoryId, int versionCode) {
        return queryList("factoryId=? and verCode<=? order by groupIndex asc, sequence asc",
                new String[]{factoryId, String.valueOf(versionCode)});
    }
}
