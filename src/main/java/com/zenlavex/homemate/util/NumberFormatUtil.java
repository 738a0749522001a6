/*
 * Shortens decimal strings for display by trimming zeros after the point; null or dot-free input
 * comes back unchanged.
 */
package com.zenlavex.homemate.util;

/**
 * Numbers as chart labels.
 */
public class NumberFormatUtil {

    /**
     * "5.0" as "5", "0.25" unchanged.
     */
    public static String formatNumber(String number) {
        // Requiring a dot keeps whole numbers such as "100" from losing their zeros.
        if (number != null && number.contains(".")) {
            number = number.replaceAll("0+$", "");
            // "5.0" is "5." after the trim, so the bare dot is dropped to give "5".
            if (number.endsWith(".")) {
                number = number.substring(0, number.length() - 1);
            }
        }
        return number;
    }
}
