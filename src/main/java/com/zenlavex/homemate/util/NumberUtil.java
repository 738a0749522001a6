/*
 * Converts arbitrary objects through toString into String, Integer, Long and Boolean, substituting
 * the caller's default for null. It also reads a trailing digit from a code.
 */
package com.zenlavex.homemate.util;

public class NumberUtil {
    public static String null2Str(Object str, String def) {
        return str != null ? str.toString() : def;
    }


    public static String toText(Object str) {
        return null2Str(str, "");
    }


    public static Integer toInteger(Object src, Integer def) {
        try {
            // null gives def. Text that Integer.parseInt rejects, such as "12a" or "1.5", also
            // gives def through the catch.
            return src != null ? Integer.parseInt(null2Str(src, "0")) : def;
        } catch (Exception e) {
        }
        return def;
    }


    public static Integer toIntegerOrZero(Object src) {
        return toInteger(src, 0);
    }

    public static Long toLong(Object src, long def) {
        // null gives def, but unparsable text is not caught here: the NumberFormatException
        // reaches the caller.
        return src != null ? Long.parseLong(toText(src)) : def;
    }

    public static Long toLongOrZero(Object src) {
        return toLong(src, 0L);
    }


    public static Boolean toBoolean(Object src, Boolean def) {
        try {
            // A null src throws inside toString and is caught, giving def. A non-null value gives
            // true only for text equal to "true" ignoring case, and false otherwise.
            return Boolean.valueOf(src.toString());
        } catch (Exception e) {
            return def;
        }
    }


    /**
     * The digit a code ends with, e.g. "5" or "key5" gives 5; -1 when it ends with no digit.
     */
    public static int parseCodeSuffix(String code) {
        // code must be non-null and non-empty, since charAt on an empty string throws.
        char last = code.charAt(code.length() - 1);
        return Character.isDigit(last) ? last - '0' : -1;
    }
}
