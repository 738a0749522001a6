package com.zenlavex.homemate.ble.constant;

/**
 * How the link to the lock is used.
 */
public enum BleMode {
    NORMAL
}
