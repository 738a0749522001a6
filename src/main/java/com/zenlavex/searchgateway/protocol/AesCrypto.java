/*
 * Wraps SecurityAes so that callers only deal with this package's own encrypt and decrypt
 * exceptions. Both shown callers pass a null password and mode true, so queries and responses use
 * one key setting.
 */
package com.zenlavex.searchgateway.protocol;

import com.zenlavex.searchgateway.exception.HDecryptException;
import com.zenlavex.searchgateway.exception.HEncryptException;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

/**
 * AES加密解密
 */
public class AesCrypto {

    /**
     * 加密
     *
     * @param message  原数据
     * @param password 密钥，为null时使用""
     * @param isPking  传给SecurityAes的模式参数
     * @return 加密后的数据
     */
    public static byte[] encrypt(byte[] message, String password, boolean isPking) throws HEncryptException {
        try {
            if (password == null) {
                password = "";
            }
            return SecurityAes.encrypt(message, password, isPking);
        } catch (Exception e) {
            e.printStackTrace();
            throw new HEncryptException("Encrypt fail");
        }
    }

    /**
     * 解密
     *
     * @param cipherText 加密的数据
     * @param password   密钥，为null时使用""
     * @param isPking    传给SecurityAes的模式参数
     * @return 解密后的数据
     */
    public static byte[] decrypt(byte[] cipherText, String password, boolean isPking) throws HDecryptException {
        try {
            if (password == null) {
                password = "";
            }
            return SecurityAes.decrypt(cipherText, password, isPking);
        } catch (Exception e) {
            e.printStackTrace();
            throw new HDecryptException("Decrypt fail.key:" + password);
        }
    }
}
