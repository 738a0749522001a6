/*
 * Uses BaseDao's reflective row mapping with text times to find the title row of one tab for one
 * language.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppNaviTabLanguage;

/**
 * Tab titles per language (appNaviTabLanguage table).
 */
public class AppNaviTabLanguageDao extends BaseDao {

    public AppNaviTabLanguageDao() {
        tableName = "appNaviTabLanguage";
        boClass = AppNaviTabLanguage.class;
        textTimes = true;
    }

    /**
     * Returns null if either argument is null or if no row with delFlag 0 matches.
     */
    public AppNaviTabLanguage getAppNaviTabLanguage(String naviTabId, String language) {
        return querySingle("naviTabId=? and language=?", new String[]{naviTabId, language});
    }
}
