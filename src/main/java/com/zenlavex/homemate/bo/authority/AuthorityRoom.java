package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * One room of a member's room authority reply (cmd 234 data).
 */
public class AuthorityRoom implements Serializable {
    public String roomId;
    public int isAuthorized;
}
