package com.zenlavex.homemate.uart;

/**
 * Callbacks of a Service that keeps a BLE profile connection ({@link BleProfileService}).
 */
public interface BleProfileCallbacks extends BleManagerCallbacks {
}
