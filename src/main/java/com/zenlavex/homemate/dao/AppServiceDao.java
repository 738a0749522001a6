/*
 * Reads a factory's service entries up to a given app version, either as a count or as rows
 * ordered by group and then sequence, through BaseDao's generic queries.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppService;

import java.util.List;

/**
 * The value-added services page (appService table).
 */
public class AppServiceDao extends BaseDao {

    public AppServiceDao() {
        tableName = "appService";
        boClass = AppService.class;
        textTimes = true;
    }

    /**
     * count applies no delFlag filter of its own, so delFlag=0 is written into the clause.
     */
    public int selectServiceCount(String factoryId, int versionCode) {
        return count("factoryId=? and verCode<=? and delFlag=0", new String[]{factoryId, String.valueOf(versionCode)});
    }

    public List<AppService> selectServices(String factoryId, int versionCode) {
        return queryList("factoryId=? and verCode<=? order by groupIndex asc, sequence asc",
                new String[]{factoryId, String.valueOf(versionCode)});
    }
}
