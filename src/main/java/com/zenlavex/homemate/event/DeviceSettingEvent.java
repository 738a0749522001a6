package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DeviceSetting;

/**
 * Result of cmd 185, posted on the EventBus by the code that received it.
 */
public class DeviceSettingEvent extends BaseEvent {
    private DeviceSetting deviceSettings;
    private long mSerial;
    private int error;
    private DeviceSetting deviceSetting;

    public DeviceSettingEvent(int cmd, long serial, int result, DeviceSetting deviceSettings) {
        super(cmd, serial, result);
        this.deviceSettings = deviceSettings;
    }

    public DeviceSettingEvent(int cmd, long mSerial, int error) {
        this.cmd = cmd;
        this.mSerial = mSerial;
        this.error = error;
    }

    public DeviceSetting getDeviceSettings() {
        return deviceSettings;
    }

    public DeviceSetting getDeviceSetting() {
        return deviceSetting;
    }

    public void setDeviceSettings(DeviceSetting deviceSettings) {
        this.deviceSettings = deviceSettings;
    }
}
