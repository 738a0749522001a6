package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * A command about one member of the lock (all members when userId is left out).
 */
public class BleQueryUserInfo extends BaseBleCmd {
    private Integer userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
