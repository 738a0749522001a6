package com.zenlavex.homemate.model.login;

/**
 * Result of a login: 0 on success, else the error code.
 */
public interface LoginCallback {
    void onLoginResult(int result);
}
