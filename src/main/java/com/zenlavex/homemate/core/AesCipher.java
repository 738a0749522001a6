/*
 * Wraps the SecurityAes library calls for byte payloads, using either a string key with a wolink
 * flag or raw key bytes. Any library exception has its stack trace printed and is rethrown as
 * EncryptException or DecryptException. The string-key pair maps a null key to an empty string
 * before the call. The string-key decrypt also returns null without calling the library when
 * wolink is false and the key is empty.
 */
package com.zenlavex.homemate.core;

import com.zenlavex.homemate.exception.DecryptException;
import com.zenlavex.homemate.exception.EncryptException;
import com.zenlavex.homemate.util.StringUtil;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

public class AesCipher {

    /**
     * Unlike decrypt, this always calls the library, even for a null or empty key in non-wolink
     * mode.
     */
    public static byte[] encrypt(byte[] data, String key, boolean wolink) throws EncryptException {
        try {
            return SecurityAes.encrypt(data, key == null ? "" : key, wolink);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EncryptException("Encrypt fail");
        }
    }

    /**
     * @param key 非wolink且key为空时返回null
     */
    public static byte[] decrypt(byte[] data, String key, boolean wolink) throws DecryptException {
        try {
            if (wolink || (!StringUtil.isEmpty(key))) {
                if (key == null) {
                    key = "";
                }
                return SecurityAes.decrypt(data, key, wolink);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DecryptException("Decrypt fail.");
        }
        return null;
    }

    public static byte[] encrypt(byte[] data, byte[] keyBytes) throws EncryptException {
        try {
            return SecurityAes.encrypt(data, keyBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EncryptException("Encrypt fail");
        }
    }

    public static byte[] decrypt(byte[] data, byte[] keyBytes) throws DecryptException {
        try {
            return SecurityAes.decrypt(data, keyBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DecryptException("Decrypt fail.key:" + keyBytes);
        }
    }
}
