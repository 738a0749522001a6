package com.zenlavex.homemate.device.magiccube.listener;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * The screen that hosts a remote's control fragment and sends the keys its buttons carry.
 */
public interface ControlHost {
    /**
     * A key of the remote was tapped; its button carries the code to send.
     */
    void onKeyClicked(IrKeyButton keyButton);

    /**
     * The code of keyButton was built (an air conditioner's whole state) and can be sent.
     */
    void onControlDataReady(IrKeyButton keyButton);

    /**
     * Quick control from home: the power key of device.
     */
    void controlDevice(Device device);

    /**
     * A learned key kk of the remote keyButton belongs to.
     */
    void onIrLearned(KKIr kk, IrKeyButton keyButton);
}
