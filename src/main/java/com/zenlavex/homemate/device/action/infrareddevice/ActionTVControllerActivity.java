package com.zenlavex.homemate.device.action.infrareddevice;

/**
 * Picks a TV key for an action: the same learned-key pad as the set-top box (power, mute, digits,
 * menu, direction keys).
 */
public class ActionTVControllerActivity extends ActionSTBControllerActivity {
}
