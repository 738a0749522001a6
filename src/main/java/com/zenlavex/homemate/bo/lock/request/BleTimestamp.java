package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * Sets the lock's clock (seconds since 1970).
 */
public class BleTimestamp extends BaseBleCmd {
    private long time;

    public void setTime(long time) {
        this.time = time;
    }
}
