/*
 * Maps a numeric mode to a fixed lowercase label.
 */
package com.seldeno.util;

public class AcModeNames {
    /**
     * 获取AC模式的描述。
     */
    public static String getModeName(int mode) {
        // Any mode outside 0 to 4 falls through the switch and yields an empty string, never null.
        String name = "";
        switch (mode) {
            case 0:
                    name = "cold";
                break;
            case 1:
                    name = "heat";
                break;
            case 2:
                    name = "auto";
                break;
            case 3:
                    name = "airsupply";
                break;
            case 4:
                    name = "dehumidification";
                break;
        }

        return name;
    }
}
