/*
 * Turns bytes into a lowercase hex string, two characters per byte.
 */
package com.seldeno.util;

public class HexUtil {
    public static String toHex(byte[] bytes) {
        return toHex(bytes, bytes.length);
    }

    /**
     * len must not exceed bytes.length.
     */
    public static String toHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; ++i) {
            String hexString = Integer.toHexString(bytes[i]);
            if (hexString.length() == 1) {
                sb.append("0").append(hexString);
            } else if (hexString.length() > 2) {
                sb.append(hexString.substring(hexString.length() - 2));
            } else {
                sb.append(hexString);
            }
        }
        return sb.toString();
    }
}
