package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * One scene of a member's scene authority reply (cmd 259 data).
 */
public class AuthorityScene implements Serializable {
    public String sceneNo;
    public int isAuthorized;
}
