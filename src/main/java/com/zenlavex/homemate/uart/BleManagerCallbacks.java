package com.zenlavex.homemate.uart;

import android.bluetooth.BluetoothDevice;

/**
 * Events of one GATT link, reported by {@link BleManager}.
 */
public interface BleManagerCallbacks {

    void onDeviceConnected(BluetoothDevice device);

    void onDataReceived(BluetoothDevice device, byte[] data);

    void onDataSent(BluetoothDevice device, byte[] data);

    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * The link was lost without a disconnect asked for.
     */
    void onLinklossOccur(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

    /**
     * Services found and the init requests (notifications) done: data can be written.
     */
    void onDeviceReady(BluetoothDevice device);

    boolean onRetryRequired(BluetoothDevice device);

    void onRssi(BluetoothDevice device, int rssi);

    void onBonded(BluetoothDevice device);

    void onBondingRequired(BluetoothDevice device);

    void onProgress(BluetoothDevice device, long now, long full);

    void onError(BluetoothDevice device, String message, int errorCode);

    void onConnectFailed(BluetoothDevice device);

    void onRequestFailed(BluetoothDevice device);

    void onDataTimeout(BluetoothDevice device);
}
