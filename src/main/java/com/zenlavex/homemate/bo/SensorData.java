/*
 * Holds the latest readings of one device as ints: a timestamp, battery value, CO and HCHO
 * concentrations, temperature, humidity and an alarm status. It stores values without converting
 * or checking them.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the sensorDataLast table (field names as the server JSON and the columns name them).
 */
public class SensorData extends BaseBo {

    private String sensorDataLastId;
    private String deviceId;
    /**
     * timestamp is a 32-bit int and is stored without unit conversion.
     */
    private int timestamp;
    private int batteryValue;
    /**
     * The concentration, temperature and humidity fields are ints, so a fractional reading has to
     * be scaled or rounded before it is set; this class does neither.
     */
    private int coConcentration;
    private int hchoConcentration;
    private int temperature;
    private int humidity;
    /**
     * alarmStatus is 0 on a new object until setAlarmStatus is called.
     */
    private int alarmStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
    }

    public int getCoConcentration() {
        return coConcentration;
    }

    public void setCoConcentration(int coConcentration) {
        this.coConcentration = coConcentration;
    }

    public int getHchoConcentration() {
        return hchoConcentration;
    }

    public void setHchoConcentration(int hchoConcentration) {
        this.hchoConcentration = hchoConcentration;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }
}
