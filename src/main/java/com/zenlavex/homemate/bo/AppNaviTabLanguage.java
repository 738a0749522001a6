package com.zenlavex.homemate.bo;

/**
 * One row of the appNaviTabLanguage table (field names as the server JSON and the columns name them).
 */
public class AppNaviTabLanguage extends BaseBo {

    private String id;
    private String naviTabId;
    private String language;
    private String naviName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNaviTabId() {
        return naviTabId;
    }

    public void setNaviTabId(String naviTabId) {
        this.naviTabId = naviTabId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getNaviName() {
        return naviName;
    }
}
