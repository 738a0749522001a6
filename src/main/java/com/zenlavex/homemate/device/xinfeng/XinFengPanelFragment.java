package com.zenlavex.homemate.device.xinfeng;

import com.zenlavex.homemate.device.home.fastcontrol.PanelFastControlFragment;

/**
 * Popup of a fresh-air panel (type 108).
 */
public class XinFengPanelFragment extends PanelFastControlFragment {
    public XinFengPanelFragment() {
        super(new XinFengCodec());
    }
}
