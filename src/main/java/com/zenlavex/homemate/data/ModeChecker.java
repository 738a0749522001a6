package com.zenlavex.homemate.data;

/**
 * Which action pickers default to the opposite of a device's current state.
 */
public class ModeChecker {

    /**
     * Timers (mode 0) switch a device the other way; scenes (2) and linkages (3) keep its state.
     */
    public static boolean isToggleMode(int screenMode) {
        return screenMode == 0;
    }
}
