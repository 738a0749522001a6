package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * Whether a member may use one object (room, device or scene) of the family: 1 authorised, 0 not.
 */
public class BaseAuthority implements Serializable {
    public String objId;
    public int isAuthorized;
}
