package com.zenlavex.homemate.ble.record;

/**
 * A record kept in the lock: when (seconds), which member (userId, 0xFFFF none) and what (value,
 * as value4 of a status record).
 */
public class BleLockRecord {
    private int time;
    private int userId;
    private int value;

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "{time=" + time + ", userId=" + userId + ", value=" + value + "}";
    }
}
