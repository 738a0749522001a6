package com.zenlavex.homemate.device.infrared;

/**
 * A TV remote of learned keys (type 6), with the set-top box's key pad.
 */
public class TVControllerActivity extends STBControllerActivity {
}
