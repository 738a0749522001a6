package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppNaviTab;

import java.util.List;

/**
 * The tabs of the main screen (appNaviTab table).
 */
public class AppNaviTabDao extends BaseDao {

    public AppNaviTabDao() {
        tableName = "appNaviTab";
        boClass = AppNaviTab.class;
        textTimes = true;
    }

    /**
     * The factory's tabs that this app version has (verCode not above it), in order.
     */
    public List<AppNaviTab> getAppNaviTabs(String factoryId, int versionCode) {
        return queryList("factoryId=? and verCode<=? order by sequence asc",
                new String[]{factoryId, String.valueOf(versionCode)});
    }
}
