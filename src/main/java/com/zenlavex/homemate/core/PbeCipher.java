/*
 * Encrypts and decrypts strings with PBE over MD5 and DES, using the device id as the password or
 * a fixed literal when the id is empty, and carries the ciphertext as Base64 text. encryptString
 * and decryptString each derive the key, a 100-iteration parameter spec and the salt from
 * generateSalt the same way. Decryption therefore needs the same device id that encryption used.
 */
package com.zenlavex.homemate.core;

import android.content.Context;

import com.loopj.android.http.Base64;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeCipher {

    /**
     * 加密/解密算法
     */
    private static final String CIPHER_ALGORITHM = "PBEWITHMD5andDES";

    /**
     * 生成盐（只取前20个字符，因此盐是固定的）
     *
     * @return byte[] 盐
     * @throws Exception
     */
    public static byte[] generateSalt() throws Exception {
        // decryptString relies on getting the same salt here that encryptString got, since no salt
        // is stored with the ciphertext.
        byte[] salt = ("PBEWITHMD5andDESQqRzVeEOw1Y" + new SecureRandom().toString()).substring(0, 20).getBytes();
        return salt;
    }

    /**
     * 生成秘钥
     *
     * @param password
     * @return Key PBE秘钥
     * @throws Exception
     */
    private static Key createKey(String password) throws Exception {
        // 转换KEY
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
        // 生成KEY
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(CIPHER_ALGORITHM);
        // The key carries only the password; the salt and iteration count are supplied separately
        // when the cipher is initialised.
        SecretKey secretKey = keyFactory.generateSecret(pbeKeySpec);
        return secretKey;
    }

    /**
     * pbe 加密<br/>
     *
     * @param password
     * @param salt
     * @return byte[]
     * @throws Exception
     */
    public static byte[] encryptBytes(byte[] src, String password, byte[] salt) throws Exception {
        // 生成KEY
        Key key = createKey(password);

        // 转换盐
        PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(salt, 100);

        // The salt and the 100-iteration count used here must match decryptString, which builds
        // its own spec with the same values.
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        // 初始化
        cipher.init(Cipher.ENCRYPT_MODE, key, pbeParameterSpec);
        // 加密，返回密文
        return cipher.doFinal(src);
    }

    public static String decryptString(Context context, String data) {
        String ret;
        String deviceId = PhoneInfo.getDeviceId(context);
        String password = StringUtil.isEmpty(deviceId) ? "VeEQqRzOw2Y=" : deviceId;
        try {
            // 初始化盐
            byte[] salt = generateSalt();
            Key key = createKey(password);
            PBEParameterSpec pbeParameterSpec =
                    new PBEParameterSpec(salt, 100);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化
            cipher.init(Cipher.DECRYPT_MODE, key, pbeParameterSpec);
            // Base64解码得到密文字节
            byte[] keybytes = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
            // 解密后的内容
            ret = new String(cipher.doFinal(keybytes), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, from bad Base64 or a wrong key to a null data string, ends up as an
            // empty string, so callers cannot tell a failed decrypt from an encrypted empty
            // string.
            ret = "";
        }
        return ret;
    }

    public static String encryptString(Context context, String data) {
        String ret = "";
        String deviceId = PhoneInfo.getDeviceId(context);
        String password = StringUtil.isEmpty(deviceId) ? "VeEQqRzOw2Y=" : deviceId;
        try {
            byte[] salt = generateSalt();
            byte[] encryptByte = encryptBytes(data.getBytes(), password, salt);
            ret = new String(Base64.encode(encryptByte, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        } finally {
            // The return in finally hands back ret in every case, so any failure, including a null
            // data argument, yields an empty string rather than an exception.
            return ret;
        }
    }

}
