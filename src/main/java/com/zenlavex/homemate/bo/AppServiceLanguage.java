package com.zenlavex.homemate.bo;

/**
 * One row of the appServiceLanguage table (field names as the server JSON and the columns name them).
 */
public class AppServiceLanguage extends BaseBo {

    private String id;
    private String serviceId;
    private String language;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /** The same row (id): AppServiceActivity lists each group's header once. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppServiceLanguage && id != null && id.equals(((AppServiceLanguage) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
