/*
 * Edits an air-conditioner's status values in place for the panel popup. Power and mode are packed
 * in values[1] and the set temperature in values[2], each read and rewritten through ValueUtils.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.util.AcPanelStatusUtil;
import com.zenlavex.homemate.util.ValueUtils;

/**
 * Air-conditioner panel (type 36): power, mode (auto, cool, dry, fan, heat) and set temperature
 * (16-30), packed into value1/value2 as ValueUtils describes, sent as "ac control".
 */
public class AcPanelCodec implements PanelCodec {
    private static final int MIN_TEMPERATURE = 16;
    private static final int MAX_TEMPERATURE = 30;
    private static final int MODES = 5;

    @Override
    public String getOrder() {
        return "ac control";
    }

    @Override
    public String getStatusText(DeviceStatus status) {
        return AcPanelStatusUtil.getModeText(status) + " " + AcPanelStatusUtil.getTemperatureText(status);
    }

    @Override
    public void togglePower(int[] values) {
        values[1] = ValueUtils.setOnoff(values[1], ValueUtils.getOnoff(values[1]) == 1 ? 0 : 1);
    }

    @Override
    public boolean hasModes() {
        return true;
    }

    @Override
    public void nextMode(int[] values) {
        // Modes cycle through 0..4 and wrap, so mode 4 plus one becomes 0.
        values[1] = ValueUtils.setModel(values[1], (ValueUtils.getModel(values[1]) + 1) % MODES);
    }

    @Override
    public void step(int[] values, int direction) {
        int temperature = ValueUtils.getTemperature(values[2]) + direction;
        // Clamps the temperature to 16..30, so stepping up from 30 sends 30 again.
        temperature = Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, temperature));
        values[2] = ValueUtils.setTemperature(values[2], temperature);
    }
}
