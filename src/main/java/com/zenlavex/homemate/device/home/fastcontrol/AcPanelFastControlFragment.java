package com.zenlavex.homemate.device.home.fastcontrol;

/**
 * Popup of an air-conditioner panel (type 36).
 */
public class AcPanelFastControlFragment extends PanelFastControlFragment {
    public AcPanelFastControlFragment() {
        super(new AcPanelCodec());
    }
}
