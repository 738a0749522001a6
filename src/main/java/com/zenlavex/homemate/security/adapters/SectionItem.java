package com.zenlavex.homemate.security.adapters;

/**
 * A heading row in a list of items (a date, a group name).
 */
public class SectionItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
