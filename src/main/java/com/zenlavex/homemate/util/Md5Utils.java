/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as uppercase hexadecimal: 32
 * characters for the 16 digest bytes. A null input, or any exception while encoding or hashing,
 * returns null; exceptions are also logged.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.security.MessageDigest;

public class Md5Utils {// 16进制的表示法
    public static final String md5(final String s) {
        if (s != null) {
            final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            try {
                byte[] btInput = s.getBytes("UTF-8");
                // 获得MD5摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(btInput);
                // 获得摘要
                byte[] md = mdInst.digest();
                // 把摘要转换成十六进制的字符串形式
                int j = md.length;
                char str[] = new char[j * 2];

                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // Each byte gives two characters, the high nibble first. The & 0xf after >>>
                    // drops the sign-extended bits: byte 0xAB (-85) gives 'A' and then 'B'.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];

                }
                return new String(str);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        return null;
    }
}
