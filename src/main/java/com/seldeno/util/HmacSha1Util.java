/*
 * Computes HMAC-SHA1 digests with the standard javax.crypto Mac from either UTF-8 strings or raw
 * bytes, and can render the 20-byte result as 40 hex characters through HexUtil.
 */
package com.seldeno.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Util {
    public static byte[] hmacSha1(String value, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
        // Key and value are both encoded as UTF-8, so the same text always yields the same digest.
        byte[] bytes = key.getBytes("UTF-8");
        return hmacSha1(value.getBytes("UTF-8"), bytes);
    }

    public static byte[] hmacSha1(byte[] bytesToEncode, byte[] key) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
        // A new Mac is created and initialised on every call, so calls share no state.
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secret);
        return mac.doFinal(bytesToEncode);
    }

    public static String hmacSha1Hex(String value, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
        byte[] bytes = hmacSha1(value, key);
        return HexUtil.toHex(bytes);
    }

}
