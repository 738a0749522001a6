package com.zenlavex.homemate.device.light.action;

/**
 * The action page of a light of the multi-light model (E1B7): each light is a device of its own,
 * chosen as a single light.
 */
public class MultipleActionLightActivity extends SingleActionLightActivity {
}
