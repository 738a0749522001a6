/*
 * Adapts a fresh-air panel to the shared panel controls. It edits index 1 (power) and index 2 (fan
 * level) of the values array in place, offers no modes, and keeps the fan level stepped within 1
 * to 3.
 */
package com.zenlavex.homemate.device.xinfeng;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.device.home.fastcontrol.PanelCodec;

/**
 * Fresh-air panel (type 108): power and fan level, sent as "status control".
 */
public class XinFengCodec implements PanelCodec {
    @Override
    public String getOrder() {
        return "status control";
    }

    @Override
    public String getStatusText(DeviceStatus status) {
        return XinfengStatusUtil.getStatusText(status);
    }

    @Override
    public void togglePower(int[] values) {
        values[1] = values[1] == XinfengStatusUtil.POWER_OFF ? XinfengStatusUtil.POWER_ON : XinfengStatusUtil.POWER_OFF;
        // The level is clamped on each toggle, so a panel that reports level 0 has level 1 after
        // it is switched.
        values[2] = XinfengStatusUtil.getLevel(values[2]);
    }

    @Override
    public boolean hasModes() {
        return false;
    }

    @Override
    public void nextMode(int[] values) {
    }

    @Override
    public void step(int[] values, int direction) {
        // Clamping both before and after the step keeps the level within 1 to 3. For example, 3
        // with direction 1 stays 3, and 0 with direction -1 becomes 1.
        values[2] = XinfengStatusUtil.getLevel(XinfengStatusUtil.getLevel(values[2]) + direction);
    }
}
