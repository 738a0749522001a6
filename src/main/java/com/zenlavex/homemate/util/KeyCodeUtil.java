/*
 * Sorts integer key codes against two fixed sets. Seven values count as control keys, and thirteen
 * listed values make a code non-text.
 */
package com.zenlavex.homemate.util;

public class KeyCodeUtil {

    // 是否属于下列取值之一
    public static boolean isControlKey(int code) {
        return code == 69 || code == 68 || code == 51 || code == 123 || code == 50 || code == 49 || code == 252;
    }

    // 是否不属于下列取值中的任何一个
    public static boolean isTextKey(int keyCode) {
        // Codes 49, 50, 51, 68 and 69 appear in both sets, so each of them is a control key and
        // never a text key.
        return keyCode != 0 && keyCode != 2 && keyCode != 56 && keyCode != 42 && keyCode != 68 && keyCode != 53
                && keyCode != 69 && keyCode != 82 && keyCode != 22 && keyCode != 83
                && keyCode != 49 && keyCode != 50 && keyCode != 51;
    }
}
