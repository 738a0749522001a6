/*
 * Holds one device's electrical readings as plain strings, set field by field from the server's
 * reply. Power, current and voltage can be read back, while uid, deviceId and powerFactor only
 * show up in toString.
 */
package com.zenlavex.homemate.model.power;

/**
 * Electrical readings of a device (cmd 128 reply), as the server sends them.
 */
public class DevicePower {
    private String uid;
    private String deviceId;
    private String power;
    private String powerFactor;
    private String current;
    private String voltage;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPowerFactor(String powerFactor) {
        this.powerFactor = powerFactor;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getPower() {
        return power;
    }

    public String getCurrent() {
        return current;
    }

    public String getVoltage() {
        return voltage;
    }

    @Override
    public String toString() {
        // Prints every field, including those with no getter. An unset field appears as the text
        // null.
        return "DevicePower{uid=" + uid + ", deviceId=" + deviceId + ", power=" + power + ", powerFactor="
                + powerFactor + ", current=" + current + ", voltage=" + voltage + '}';
    }
}
