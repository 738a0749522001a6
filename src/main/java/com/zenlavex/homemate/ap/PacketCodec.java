/*
 * Static helpers for the AP socket packets: AES encryption and decryption of payloads through
 * SecurityAes, an eight-digit uppercase CRC32 checksum, hex string conversions, a big-endian
 * 16-bit read and SSID quote handling. SocketClient uses them to build and check packet headers
 * and payloads, and WifiHelper uses stripQuotes on SSIDs. The methods keep no state between calls;
 * only setAddress writes to shared state, in ApConstants.
 */
package com.zenlavex.homemate.ap;

import android.text.TextUtils;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Locale;
import java.util.zip.CRC32;

public class PacketCodec {

    /**
     * Returns the SecurityAes ciphertext of rawData, or null when encryption throws, so callers
     * must check for null before building a packet.
     */
    public static byte[] encrypt(byte[] rawData){
        byte[] encryptedData = null;
        try {
            encryptedData = SecurityAes.encrypt(rawData, "", true);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getCommAlt().errorTrace(e);
        }
        return encryptedData;
    }

    /**
     * Returns the SecurityAes plaintext, or null when decryption throws; SocketClient drops the
     * packet in that case.
     */
    public static byte[] decrypt(byte[] encryptedData){
        byte[] decryptedData = null;
        try {
            decryptedData = SecurityAes.decrypt(encryptedData, "", true);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getCommAlt().errorTrace(e);
        }
        return decryptedData;
    }

    /**
     * Returns null for null input; otherwise the CRC32 of all bytes as uppercase hex, always
     * left-padded to eight characters so it matches the four header bytes in SocketClient.
     */
    public static String crc32Hex(byte[] b) {
        if (b == null)
        {
            return null;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(b);
        String result = Long.toHexString(crc32.getValue()).toUpperCase();
        StringBuilder crcBuilder = new StringBuilder();
        // CRC32 values below 0x10000000 give fewer than eight digits, e.g. 0x1A2B3C becomes
        // "1A2B3C", six zeros short by two, so "001A2B3C" is returned.
        int step = 8 - result.length();
        for (int w = 0; w < step; w++)
        {
            crcBuilder.append("0");
        }
        crcBuilder.append(result);
        return crcBuilder.toString();
    }

    /**
     * Only removes a surrounding pair of quotes and needs at least two characters, so a lone quote
     * or an unmatched quote is returned unchanged.
     */
    public static synchronized String stripQuotes(String value) {
        if (value == null) {
            return null;
        }
        int length = value.length();
        // 如果被双引号引住,获取实际的值.
        if (length > 1 && value.charAt(0) == '"' && value.charAt(length - 1) == '"') {
            value = value.substring(1, length - 1);
        }
        return value;
    }

    /**
     * Wraps the value only when it neither starts nor ends with a quote; null and empty strings
     * come back as they are.
     */
    public static synchronized String addQuotes(String value) {
        if (!TextUtils.isEmpty(value) && !value.startsWith("\"") && !value.endsWith("\"")) {
            value = "\"" + value + "\"";
        }
        return value;
    }

    /**
     * Combines two bytes big-endian into an unsigned value from 0 to 65535, e.g. 0x01 and 0x2C
     * give 300; it needs off + 1 to be inside buf.
     */
    public static int readShort(byte[] buf, int off) {
        return ((buf[off] << 8) & 0xff00) | (buf[off + 1] & 0x00ff);
    }

    /**
     * Converts byte data to hexString.
     * @param data
     * @return
     */
    public static String toHex(byte[] data) {
        // Each byte is masked to 0..255 and padded to two digits, e.g. 0x05 gives "05" and -1
        // gives "FF"; null or empty input yields null, not "".
        StringBuilder des = new StringBuilder("");
        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            String cur = Integer.toHexString(data[i] & 0xFF);
            if (cur.length() < 2) {
                des.append(0);
            }
            des.append(cur);
        }
        return des.toString().toUpperCase();
    }

    /**
     * Copies len bytes starting at start and hex-encodes them; the range must lie inside data or
     * arraycopy throws.
     */
    public static String toHexRange(byte[] data, int start, int len) {
        byte[] buf = new byte[len];
        // 获取指定范围的数据包
        System.arraycopy(data, start, buf, 0, len);
        return toHex(buf);
    }

    private static final String HEX_STRING = "0123456789ABCDEF";
    /**
     * Maps an uppercase hex digit to its value through its position in HEX_STRING, which is why
     * hexToBytes uppercases its input first.
     */
    private static byte hexCharToValue(char hexChar) {
        return (byte) HEX_STRING.indexOf(hexChar);
    }

    /**
     * Converts hexString data to byte data.
     *
     * @param hexString
     * @return
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase(Locale.getDefault());
        // An odd-length string loses its last character, e.g. "0a1" becomes the single byte 0x0A.
        int len = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToValue(hexChars[pos]) << 4 | hexCharToValue(hexChars[pos + 1]));
        }

        return d;
    }

    /**
     * Stores the address in ApConstants only when it is non-empty, so an empty or null value keeps
     * the previous one.
     */
    public static void setAddress(String address){
        if(!TextUtils.isEmpty(address)){
            ApConstants.address = address;
        }
    }

}
