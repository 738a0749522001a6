/*
 * A static lookup table from protocol command codes to Chinese descriptions, filled once when the
 * class loads.
 */
package com.zenlavex.homemate.core.message;

import java.util.concurrent.ConcurrentHashMap;

public class CommandNames {

    private static ConcurrentHashMap<Integer, String> names = new ConcurrentHashMap<>(300);


    /**
     * Returns null for any code not registered in the static block, for example 0x100.
     */
    public static String lookup(int cmd) {
        return names.get(cmd);
    }

    static {
        names.put(0x115, "查询用户终端信息");
        names.put(0x116, "进/出围栏事件上报");
        names.put(0x117, "查询用户家庭围栏信息");
        names.put(0x11D, "查询设备状态");
        names.put(0x11E, "设备属性状态上报");
        names.put(0x107, "查询家庭下设备绑定关系接口");
    }

}
