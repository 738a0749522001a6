package com.zenlavex.homemate.device.water;

import com.zenlavex.homemate.device.control.SocketStatusActivity;

/**
 * A water valve's page (type 101): open (value1 0) or closed, and a button that switches it over.
 */
public class WaterControlActivity extends SocketStatusActivity {
}
