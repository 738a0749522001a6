/*
 * Lets BaseDao map rows by reflection, reading times as text, and fetches the name row of one
 * entry for one language.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppMyCenterLanguage;

/**
 * Names of the Me tab entries per language (appMyCenterLanguage table).
 */
public class AppMyCenterLanguageDao extends BaseDao {

    public AppMyCenterLanguageDao() {
        tableName = "appMyCenterLanguage";
        boClass = AppMyCenterLanguage.class;
        textTimes = true;
    }

    /**
     * Returns null if either argument is null or if only deleted rows match.
     */
    public AppMyCenterLanguage getMyCenterLanguage(String myCenterId, String language) {
        return querySingle("myCenterId=? and language=?", new String[]{myCenterId, language});
    }
}
