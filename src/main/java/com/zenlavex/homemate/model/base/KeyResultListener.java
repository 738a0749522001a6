package com.zenlavex.homemate.model.base;

/**
 * Result of a server key request (cmd 0 to the cloud server).
 */
public interface KeyResultListener {
    void onKeyResult(String key, int result);
}
