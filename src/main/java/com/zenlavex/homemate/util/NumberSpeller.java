/*
 * Spells an int digit by digit using localized digit strings, and offers a string equality test
 * that accepts null.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.anxinzhineng.R;

public class NumberSpeller extends ResourceHelper {

    /**
     * 将阿拉伯数字逐位拼写成中文（11 -> 一一）
     */
    public static String spellNumber(int number) {
        // Rebuilt on every call from the inherited appContext. The array index equals the digit
        // value.
        String[] numberSpellings = new String[]{
                appContext.getString(R.string.zero),
                appContext.getString(R.string.one),
                appContext.getString(R.string.two),
                appContext.getString(R.string.three),
                appContext.getString(R.string.four),
                appContext.getString(R.string.five),
                appContext.getString(R.string.six),
                appContext.getString(R.string.seven),
                appContext.getString(R.string.eight),
                appContext.getString(R.string.nine)};

        char[] numberChars = String.valueOf(number).toCharArray();
        String spelledNumber = "";
        for (int i = 0; i < numberChars.length; i++) {
            // Each char of the decimal text is either a digit or a leading minus, which stays "-".
            // For example, -105 gives "-" followed by the strings for one, zero and five.
            spelledNumber += numberChars[i] == '-' ? "-" : numberSpellings[Integer.parseInt("" + numberChars[i])];
        }
        return spelledNumber;
    }

    public static boolean isEqualNullSafe(String line0, String line1) {
        // Two nulls count as unequal.
        return line0 != null && line1 != null && line0.equals(line1);
    }
}
