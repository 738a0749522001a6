package com.zenlavex.homemate.bo.lock.response;

/**
 * The lock's key (32 hex digits).
 */
public class BleKeyResponse extends BaseBleResponse {
    private String privateKey;

    public String getPrivateKey() {
        return privateKey;
    }
}
