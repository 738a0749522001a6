package com.zenlavex.homemate.ble.frame;

/**
 * Kinds of frames the lock sends.
 */
public class BleCommandUtils {

    /**
     * @return true for the reports the lock sends on its own (add finger 161, Wi-Fi scan 162, set
     * Wi-Fi 163, property 164, firmware 244)
     */
    public static boolean isPropertyCommand(int cmd) {
        return (cmd >= 161 && cmd <= 164) || cmd == 244;
    }
}
