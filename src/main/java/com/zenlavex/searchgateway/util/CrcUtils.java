package com.zenlavex.searchgateway.util;

import java.util.zip.CRC32;

/**
 * CRC32 of a packet's payload, as 8 upper-case hex digits.
 */
public class CrcUtils {

    public static String getCrc(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return String.format("%08X", crc32.getValue());
    }
}
