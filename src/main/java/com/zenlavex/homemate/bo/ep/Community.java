/*
 * Holds a community's id and display name; only the name has a setter, so the id keeps whatever it
 * was filled with.
 */
package com.zenlavex.homemate.bo.ep;

import java.io.Serializable;

/**
 * A community of the parking service.
 */
public class Community implements Serializable {
    private String communityId;
    private String name;

    public String getCommunityId() {
        return communityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
