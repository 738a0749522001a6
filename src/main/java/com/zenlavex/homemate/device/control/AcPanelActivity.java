/*
 * Passes an AcPanelCodec to PanelControlActivity's constructor; the rest of the page comes from
 * that base class.
 */
package com.zenlavex.homemate.device.control;

import com.zenlavex.homemate.device.home.fastcontrol.AcPanelCodec;

/**
 * An air-conditioner panel's page (type 36).
 */
public class AcPanelActivity extends PanelControlActivity {
    public AcPanelActivity() {
        super(new AcPanelCodec());
    }
}
