/*
 * Carries either one DeviceSetting, given to the constructor, or a list of them that only
 * setDeviceSettings fills. Each stays null until set.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DeviceSetting;

import java.util.List;

/**
 * Result of cmd 185, posted on the EventBus by the code that received it.
 */
public class DeviceSettingEvent extends BaseEvent {
    private List<DeviceSetting> deviceSettings;
    private DeviceSetting deviceSetting;

    public DeviceSettingEvent(int cmd, long serial, int result, DeviceSetting deviceSetting) {
        super(cmd, serial, result);
        this.deviceSetting = deviceSetting;
    }

    /**
     * Leaves deviceSetting null. Neither constructor sets uid.
     */
    public DeviceSettingEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }

    public List<DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }

    public DeviceSetting getDeviceSetting() {
        return deviceSetting;
    }

    /**
     * Stores the list reference itself, so a later change by the caller shows through
     * getDeviceSettings.
     */
    public void setDeviceSettings(List<DeviceSetting> deviceSettings) {
        this.deviceSettings = deviceSettings;
    }
}
