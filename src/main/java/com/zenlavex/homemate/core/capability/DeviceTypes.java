/*
 * Turns a numeric device type code into a display label, always ending with the code in brackets,
 * so 4 gives "MixpadHost[4]" and an unlisted 9 gives "Unknown[9]".
 */
package com.zenlavex.homemate.core.capability;

public class DeviceTypes {

    public static String typeName(int type) {
        String ret = "Unknown";
        switch (type) {
            case 0:
                ret = "Zigbee Device";
                break;
            case 1:
                ret = "WiFi Device";
                break;
            case 2:
                ret = "Vicenter 300";
                break;
            case 3:
                ret = "Minhub";
                break;
            case 4:
                ret = "MixpadHost";
                break;
            case 257:
                ret = "AlarmHost";
                break;
        }
        ret += "["+type+"]";
        return ret;
    }

}
