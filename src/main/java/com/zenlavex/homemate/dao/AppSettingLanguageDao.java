/*
 * Uses BaseDao's reflective row mapping with text times to fetch a factory's texts for one
 * language.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppSettingLanguage;

/**
 * Texts and links of the app per language (appSettingLanguage table).
 */
public class AppSettingLanguageDao extends BaseDao {

    public AppSettingLanguageDao() {
        tableName = "appSettingLanguage";
        boClass = AppSettingLanguage.class;
        textTimes = true;
    }

    /**
     * If factoryId or language is null, this returns null without querying the database.
     */
    public AppSettingLanguage getSettingLanguage(String factoryId, String language) {
        return querySingle("factoryId=? and language=?", new String[]{factoryId, language});
    }
}
