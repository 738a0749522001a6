package com.zenlavex.homemate.util;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * String and byte helpers: null-safe comparisons, phone/e-mail checks, and the byte/hex helpers the
 * frame codecs use (offsets and lengths in bytes; numbers big-endian).
 */
public class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyString(String str) {
        return isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for the text "null" (a null value that went through string concatenation).
     */
    public static boolean isNullString(String str) {
        return "null".equalsIgnoreCase(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualNullSafe(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameValue(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameFamily(String familyId, String otherFamilyId) {
        return isEqual(familyId, otherFamilyId);
    }

    public static boolean isSameBuild(String build, String appConfig) {
        return isEqual(build, appConfig);
    }

    public static boolean equalsHint(String hint, String text) {
        return isEqual(hint, text);
    }

    /**
     * Equality where null and "" count as the same value.
     */
    public static boolean isSame(String a, String b) {
        return nullToEmpty(a).equals(nullToEmpty(b));
    }

    public static boolean isEqualIgnoreNull(String a, String b) {
        return isSame(a, b);
    }

    /**
     * Uids are hex text: compared ignoring case; an empty uid never matches.
     */
    public static boolean isSameUid(String uid, String otherUid) {
        return !isEmpty(uid) && uid.equalsIgnoreCase(otherUid);
    }

    /**
     * Language codes compared ignoring case and the region separator ("zh_CN" = "zh-cn").
     */
    public static boolean isSameLanguage(String language, String otherLanguage) {
        return language != null && otherLanguage != null
                && language.replace('_', '-').equalsIgnoreCase(otherLanguage.replace('_', '-'));
    }

    /**
     * Same host: equal names (ignoring case), or names that stand for the same address.
     */
    public static boolean isSameHost(String host, String otherHost) {
        if (isEmpty(host) || isEmpty(otherHost)) {
            return false;
        }
        if (host.equalsIgnoreCase(otherHost)) {
            return true;
        }
        try {
            return InetAddress.getByName(host).equals(InetAddress.getByName(otherHost));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A request without a gateway uid can only go to the server.
     */
    public static boolean isServerOnly(String uid) {
        return isEmpty(uid);
    }

    /**
     * A bound action needs a command.
     */
    public static boolean isInvalidCommand(String command) {
        return isBlank(command);
    }

    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String number = phone.replaceAll("[\\s-]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("0086")) {
            number = number.substring(4);
        }
        return number;
    }

    /**
     * A mainland mobile number (11 digits starting with 1), spaces and a +86 prefix allowed.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && normalizePhone(phone).matches("1\\d{10}");
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isPhone(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * "abcdef@mail.com" -> "ab****@mail.com".
     */
    public static String maskEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        int keep = Math.min(2, at);
        StringBuilder sb = new StringBuilder(email.substring(0, keep));
        for (int i = keep; i < at; i++) {
            sb.append('*');
        }
        return sb.append(email.substring(at)).toString();
    }

    /**
     * An account name as shown to others: phone numbers and e-mails are partly masked.
     */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        if (isValidPhone(name)) {
            String number = normalizePhone(name);
            return number.substring(0, 3) + "****" + number.substring(7);
        }
        return isEmail(name) ? maskEmail(name) : name;
    }

    /**
     * Bluetooth address in the form used as device id: no colons, lower case.
     */
    public static String normalizeMac(String mac) {
        return mac == null ? null : mac.replace(":", "").toLowerCase(Locale.US);
    }

    /**
     * @return len bytes from offset as text (ASCII)
     */
    public static String getString(byte[] bytes, int len, int offset) {
        return new String(bytes, offset, len, Charset.forName("ISO-8859-1"));
    }

    /**
     * @return len bytes from offset as lower-case hex
     */
    public static String bytesToHex(byte[] bytes, int offset, int len) {
        char[] chars = new char[len * 2];
        for (int i = 0; i < len; i++) {
            int b = bytes[offset + i] & 0xff;
            chars[i * 2] = HEX[b >> 4];
            chars[i * 2 + 1] = HEX[b & 0x0f];
        }
        return new String(chars);
    }

    public static String getHexString(byte[] bytes, int offset, int len) {
        return bytesToHex(bytes, offset, len);
    }

    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Bytes as text for logs.
     */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? "null" : new String(bytes, Charset.forName("ISO-8859-1"));
    }

    /**
     * @return the 2-byte big-endian number at offset
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
