package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * One device of a member's device authority reply (cmd 235 data).
 */
public class AuthorityDevice implements Serializable {
    public String deviceId;
    public int isAuthorized;
}
