package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * Token of the channel service (HTTP).
 */
public class MagicToken implements Serializable {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
