/*
 * Stores one property of a device as a property name and a value, both strings, together with its
 * own id and the device id.
 */
package com.zenlavex.homemate.bo.device;

import com.zenlavex.homemate.bo.BaseBo;

/**
 * One row of the devicePropertyStatus table (field names as the server JSON and the columns name them).
 */
public class DevicePropertyStatus extends BaseBo {

    private String devicePropertyStatusId;
    private String deviceId;
    private String property;
    /**
     * The value is kept as text whatever the property is, so the caller must parse numeric
     * properties, and nothing here checks them.
     */
    private String value;

    public String getDevicePropertyStatusId() {
        return devicePropertyStatusId;
    }

    public void setDevicePropertyStatusId(String devicePropertyStatusId) {
        this.devicePropertyStatusId = devicePropertyStatusId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
