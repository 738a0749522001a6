package com.zenlavex.homemate.ap;

/**
 * Names of a Wi-Fi device's own access point, and the device address in it.
 */
public class ApConstants {
    /**
     * Part that every device access point's SSID contains.
     */
    public static final String DEVICE_AP_SSID = "ZENLAVEX_";
    /**
     * SSID looked for when setting up a device.
     */
    public static final String DEFAULT_SSID = "ZENLAVEX_AP";
    /**
     * Address of the device in its access point, as last set.
     */
    public static String address;
}
