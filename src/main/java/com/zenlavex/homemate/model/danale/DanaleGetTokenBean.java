/*
 * Carries the camera user name, uid, access token and token secret, all set through setters. Only
 * the access token and the token secret have getters, so they are the only values this class lets
 * callers read back.
 */
package com.zenlavex.homemate.model.danale;

/**
 * The camera account's token the HomeMate server hands out (cmd 148).
 */
public class DanaleGetTokenBean {
    private String danaUserName;
    private String danaUID;
    private String accessToken;
    private String tokenSecret;

    public void setDanaUserName(String danaUserName) {
        this.danaUserName = danaUserName;
    }

    public void setDanaUID(String danaUID) {
        this.danaUID = danaUID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }
}
