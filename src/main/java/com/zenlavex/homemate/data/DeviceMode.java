package com.zenlavex.homemate.data;

/**
 * Motor kinds of clothes horses, from the deviceFlag of their DeviceDesc.
 */
public class DeviceMode {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FLAG_ONE = 1;
    public static final int MODE_FLAG_THREE_TO_FIVE = 3;
}
