package com.zenlavex.homemate.device.home.fastcontrol;

import com.zenlavex.homemate.device.vrv.VrvCodec;

/**
 * Popup of a VRV indoor unit behind a sensor hub (type 36).
 */
public class VrvFastControlFragment extends PanelFastControlFragment {
    public VrvFastControlFragment() {
        super(new VrvCodec());
    }
}
