package com.zenlavex.homemate.device.mixpad.selectdevice;

import com.zenlavex.homemate.bo.item.DeviceItem;

import java.util.List;

/**
 * The devices a MixPad can show, by category (0 lights ... 6 relays), and which are selected.
 */
public interface MixpadDeviceFilter {
    List<DeviceItem> getDevicesByClassification(int classification);

    /**
     * Whether the MixPad knows this category at all.
     */
    boolean hasClassification(int classification);

    List<DeviceItem> getSelectedDevices(int classification);

    List<DeviceItem> getAllSelectedDevices();
}
