package com.zenlavex.homemate.device.vrv;

import com.zenlavex.homemate.device.control.PanelControlActivity;

/**
 * A VRV indoor unit's page, also its action picker (with an "action" extra).
 */
public class VrvAcControlActivity extends PanelControlActivity {
    public VrvAcControlActivity() {
        super(new VrvCodec());
    }
}
