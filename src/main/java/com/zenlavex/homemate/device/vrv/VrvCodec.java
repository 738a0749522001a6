/*
 * Adapts a VRV indoor unit to the shared panel controls by editing the values array in place:
 * index 1 is power, index 2 is mode and index 4 is the set temperature. The text and the
 * arithmetic are left to VrvStatusUtil.
 */
package com.zenlavex.homemate.device.vrv;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.device.home.fastcontrol.PanelCodec;

/**
 * VRV indoor unit: power, mode and set temperature in the values VrvStatusUtil describes, sent as
 * "status control".
 */
public class VrvCodec implements PanelCodec {
    @Override
    public String getOrder() {
        return "status control";
    }

    @Override
    public String getStatusText(DeviceStatus status) {
        return VrvStatusUtil.getStatusText(status);
    }

    @Override
    public void togglePower(int[] values) {
        // Any value other than off, not only on, turns the unit off.
        values[1] = values[1] == VrvStatusUtil.POWER_OFF ? VrvStatusUtil.POWER_ON : VrvStatusUtil.POWER_OFF;
    }

    @Override
    public boolean hasModes() {
        return true;
    }

    @Override
    public void nextMode(int[] values) {
        // Modes cycle from 0 to 4 and back, so 4 (heat) becomes 0 (auto).
        values[2] = VrvStatusUtil.nextMode(values[2]);
    }

    @Override
    public void step(int[] values, int direction) {
        // For example, 2600 with direction 1 becomes 2700, while 3000 with direction 1 stays 3000.
        values[4] = VrvStatusUtil.stepTemperature(values[4], direction);
    }
}
