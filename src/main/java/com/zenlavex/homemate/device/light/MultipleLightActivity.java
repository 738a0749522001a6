package com.zenlavex.homemate.device.light;

/**
 * The page of a light of the multi-light model (E1B7): each of its lights is a device of its own
 * and is controlled as a single light.
 */
public class MultipleLightActivity extends SingleLightActivity {
}
