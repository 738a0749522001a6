package com.zenlavex.homemate.device.home.fastcontrol;

import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * How a panel keeps its state in the four status values (values[1..4]) and what the panel's
 * buttons do to them; the values are sent with the panel's order.
 */
public interface PanelCodec {
    String getOrder();

    String getStatusText(DeviceStatus status);

    void togglePower(int[] values);

    boolean hasModes();

    void nextMode(int[] values);

    /**
     * One step up (+1) or down (-1): the set temperature or the fan level.
     */
    void step(int[] values, int direction);
}
