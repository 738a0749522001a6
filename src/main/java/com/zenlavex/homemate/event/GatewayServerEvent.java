/*
 * Wraps one Device in a final field, with none of BaseEvent's cmd, serial or result.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Device;

/**
 * 主机上报的新设备（主界面对当前家庭的传感器主机设备弹出添加提示）
 */
public class GatewayServerEvent {
    private final Device device;

    public GatewayServerEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
