package com.zenlavex.homemate.bo;

/**
 * One row of the appMyCenterLanguage table (field names as the server JSON and the columns name them).
 */
public class AppMyCenterLanguage extends BaseBo {

    private String id;
    private String myCenterId;
    private String language;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMyCenterId() {
        return myCenterId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
