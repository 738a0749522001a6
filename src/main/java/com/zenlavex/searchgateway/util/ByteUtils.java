/*
 * Small string and byte helpers: 2-byte big-endian number fields, hex text both ways, and decoding
 * byte ranges to strings.
 */
package com.zenlavex.searchgateway.util;

/**
 * Byte helpers for the 42-byte packet head: the length field is 2 bytes, big-endian.
 */
public class ByteUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Writes value as 2 bytes, big-endian, at offset.
     */
    public static void putInt(byte[] buf, int value, int offset) {
        // Only the low 16 bits are kept: 300 gives 0x01 0x2C, and 70000 wraps to 4464.
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    /**
     * Reads 2 bytes, big-endian, at offset.
     */
    public static int getInt(byte[] buf, int offset) {
        // Masking with 0xff stops sign extension, so 0xFF 0xFF reads as 65535, not -1.
        return ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
    }

    public static String bytesToString(byte[] buf, int length, int offset) {
        // Takes length before offset, unlike the String constructor; bytes decode with the
        // platform default charset.
        return new String(buf, offset, length);
    }

    public static String rangeToHexString(byte[] buf, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < buf.length; i++) {
            sb.append(String.format("%02X", buf[i] & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] buf) {
        return buf == null ? null : rangeToHexString(buf, 0, buf.length);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last digit: "0A1" gives one byte, 0x0A.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
