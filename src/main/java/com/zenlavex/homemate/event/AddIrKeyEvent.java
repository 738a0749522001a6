package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.KKIr;

/**
 * Result of cmd 63, posted on the EventBus by the code that received it.
 */
public class AddIrKeyEvent extends BaseEvent {
    private DeviceIr deviceIr;
    private KKIr kkIr;

    public AddIrKeyEvent(int cmd, long serial, int result, DeviceIr deviceIr, KKIr kkIr) {
        super(cmd, serial, result);
        this.deviceIr = deviceIr;
        this.kkIr = kkIr;
    }
}
