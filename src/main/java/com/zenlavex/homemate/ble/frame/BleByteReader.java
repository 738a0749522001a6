package com.zenlavex.homemate.ble.frame;

/**
 * Big-endian numbers inside frames.
 */
public class BleByteReader {

    /**
     * @return the length-byte number at pos
     */
    public static int readValue(byte[] data, int pos, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[pos + i] & 0xff);
        }
        return value;
    }

    /**
     * Writes the low length bytes of value at pos.
     */
    public static void writeValue(int value, byte[] dest, int pos, int length) {
        for (int i = length - 1; i >= 0; i--) {
            dest[pos + i] = (byte) value;
            value >>>= 8;
        }
    }
}
