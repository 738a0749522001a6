package com.zenlavex.homemate.device.magiccube.listener;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * The screen that hosts a learning remote: taps and edits of its learned keys.
 */
public interface IrKeyListener {
    void onIrKeyClick(IrKeyButton irKeyButton);

    void onIrKeyEdit(IrKeyButton irKeyButton);

    void onIrKeyLearned(KKIr kkIr, IrKeyButton irKeyButton);

    void onDeviceChanged(Device device);
}
