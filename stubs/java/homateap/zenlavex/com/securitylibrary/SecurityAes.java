/*
 * Stand-in for the AES library homateap.zenlavex.com.securitylibrary.SecurityAes (not available).
 * Real AES through javax.crypto, mode AES/ECB/PKCS5Padding. "wolink" (pk) data uses the built-in
 * key below (this stand-in's own; the original library's key is unknown), whatever key is passed;
 * otherwise the key text's UTF-8 bytes are the AES key (16, 24 or 32 bytes). The same rules are
 * used by the server stand-in (stubs/java/standin).
 */
package homateap.zenlavex.com.securitylibrary;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityAes {

    /**
     * Built-in key of pk frames (16 bytes).
     */
    public static final String BUILT_IN_KEY = "pk-standin-key-1";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String key, boolean wolink) throws Exception {
        return encrypt(data, keyBytes(key, wolink));
    }

    public static byte[] decrypt(byte[] data, String key, boolean wolink) throws Exception {
        return decrypt(data, keyBytes(key, wolink));
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    /**
     * Temporary password of an autonomous lock, derived from its address and the current
     * 10-minute window: {6 digits in clear, the same encrypted with the built-in key as hex}.
     */
    public static String[] generatePassword(byte[] seed) {
        try {
            long window = System.currentTimeMillis() / 600000L;
            byte[] input = (new String(seed, StandardCharsets.UTF_8) + window).getBytes(StandardCharsets.UTF_8);
            byte[] digest = encrypt(input, BUILT_IN_KEY, true);
            long number = 0;
            for (int i = 0; i < 4; i++) {
                number = (number << 8) | (digest[i] & 0xff);
            }
            String plain = String.format("%06d", number % 1000000L);
            byte[] encrypted = encrypt(plain.getBytes(StandardCharsets.UTF_8), BUILT_IN_KEY, true);
            StringBuilder hex = new StringBuilder();
            for (byte b : encrypted) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new String[]{plain, hex.toString()};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] keyBytes(String key, boolean wolink) {
        return (wolink ? BUILT_IN_KEY : key).getBytes(StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
