package com.zenlavex.homemate.model.base;

/**
 * Result of a key request (cmd 0) to a hub.
 */
public interface HubKeyListener {
    void onKeyResult(String uid, String key, int result);
}
