/*
 * Supplies frame serial numbers and CRC32 helpers for the frame encoder. generateSerial draws
 * random values and checks SerialNumberTracker to avoid serials already sent. crc32Hex and
 * crc32Value wrap java.util.zip.CRC32; the former yields the byte-reversed hex written into frame
 * trailers.
 */
package com.zenlavex.homemate.ble.frame;

import com.zenlavex.homemate.ble.core.serial.SerialNumberTracker;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.zip.CRC32;

/**
 * 序号生成与CRC32工具类
 */
public class CodecUtils {


    /**
     * Synchronized so concurrent callers draw in turn. It makes up to five draws in 1..65535, each
     * after a 1 ms sleep, since Math.random()*65535 stays below 65535 before the +1. If all five
     * are already tracked, the last one is returned anyway, and an interrupt only restores the
     * flag.
     */
    public static synchronized int generateSerial() {
        int serial = 0;
        int maxTimes = 5;
        SerialNumberTracker numberTracker = SerialNumberTracker.getInstance();
        for (int i = 0; i < maxTimes; i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            serial = (int) ((Math.random() * 65535) + 1);
            if (!numberTracker.containsSendSerial(serial)) {
                break;
            }
            DebugLog.getComm().error("getSerial()-3min内使用过serial:" + serial);
        }
        return serial;
    }

    /**
     * 根据内容生成CRC32的16进制编码
     *
     * @param bytes 内容
     * @return crc32
     */
    public static String crc32Hex(byte[] bytes) {
        String crc32 = null;
        if (bytes == null) {
            return crc32;
        }
        CRC32 crc32Instance = new CRC32();
        crc32Instance.update(bytes);
        long value = crc32Instance.getValue();
        crc32 = Long.toHexString(value).toUpperCase();
        StringBuffer sb = new StringBuffer();
        // Left-pads to 8 hex digits, then reverses byte pairs: 0xABCDE becomes 000ABCDE, then
        // DEBC0A00.
        int zeroSize = 8 - crc32.length();
        for (int i = 0; i < zeroSize; i++) {
            sb.append("0");
        }
        sb.append(crc32);
        //crc32需要逆序处理,把结果按两位分割，逆转为字符串
        crc32 = "";
        int byteSize = sb.length() / 2;
        StringBuffer newSb = new StringBuffer();
        for (int i = 0; i < byteSize; i++) {
            crc32 = sb.substring((byteSize - 1 - i) * 2, (byteSize - i) * 2);
            newSb.append(crc32);

        }
        crc32 = newSb.toString();
        return crc32;
    }

    /**
     * Unsigned CRC as a long, not reversed; null input returns 0 where crc32Hex returns null.
     */
    public static long crc32Value(byte[] bytes) {
        long value = 0;
        if(bytes == null) {
            return value;
        }
        CRC32 crc32Instance = new CRC32();
        crc32Instance.update(bytes);
        value = crc32Instance.getValue();
        return value;
    }

}
