package com.zenlavex.homemate.bo.lock;

/**
 * The BLE link state as a request found it: state 0 = not connected.
 */
public class BleConnectEvent {
    public int state;
}
