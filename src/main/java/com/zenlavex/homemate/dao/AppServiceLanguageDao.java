package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppServiceLanguage;

/**
 * Names of the services and service groups per language (appServiceLanguage table).
 */
public class AppServiceLanguageDao extends BaseDao {

    public AppServiceLanguageDao() {
        tableName = "appServiceLanguage";
        boClass = AppServiceLanguage.class;
        textTimes = true;
    }

    public AppServiceLanguage selectServiceLanguage(String serviceId, String language) {
        return querySingle("serviceId=? and language=?", new String[]{serviceId, language});
    }
}
