package com.zenlavex.homemate.bo;

/**
 * One row of the sensorEvent table (field names as the server JSON and the columns name them).
 */
public class SensorEvent extends BaseBo {

    private String sensorEventId;
    private String deviceId;
    private String powerStatus;
    private String deviceStatus;
    private int muteStatus;
    private int voiceStatus;
    private String brightness;
    private String aramlevel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public int getMuteStatus() {
        return muteStatus;
    }

    public int getVoiceStatus() {
        return voiceStatus;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }
}
