package com.zenlavex.homemate.record;

/**
 * Which commands the debug command record keeps: all but the key request and the heartbeat, which
 * would fill it.
 */
public class CommandFilter {

    public static boolean shouldRecord(int cmd) {
        return cmd != 0 && cmd != 32;
    }
}
