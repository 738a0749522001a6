package com.zenlavex.homemate.model.ble;

/**
 * Where a failure code came from: an HTTP service or a Bluetooth operation.
 */
public enum FailType {
    HTTP, BLE
}
