/*
 * Turns BLE byte arrays into space-separated uppercase hex text for logs. characteristicToHex
 * reads a characteristic's current value and formats it the same way, so a null characteristic and
 * a null value both yield "".
 */
package com.zenlavex.homemate.uart;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Hex text of BLE data, for logs.
 */
public class HexUtils {

    /**
     * @return e.g. "55 AA 00 00", "" for null
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xff keeps a negative byte such as -86 at two digits, AA, instead of a
            // sign-extended value.
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static String characteristicToHex(BluetoothGattCharacteristic characteristic) {
        return characteristic == null ? "" : toHexString(characteristic.getValue());
    }
}
