package com.zenlavex.homemate.bo.lock;

/**
 * A line of BLE information for the test console.
 */
public class BleInfoEvent {
    public String info;
}
