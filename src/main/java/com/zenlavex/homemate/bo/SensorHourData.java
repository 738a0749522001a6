/*
 * Holds one sensor summary record as plain data: the device and family it belongs to, what was
 * measured, when, and the average, maximum and minimum for that period. Every value stays a string
 * exactly as received, and the accessors do no parsing or checks.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the sensorAverageData table (field names as the server JSON and the columns name them).
 */
public class SensorHourData extends BaseBo {

    private String deviceId;
    private String familyId;
    private String dataType;
    private String time;
    /**
     * Average, max and min are strings, so a caller must parse them before comparing or charting
     * them, and any of them reads null until it is set.
     */
    private String average;
    private String max;
    private String min;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getAverage() {
        return average;
    }

    public String getMin() {
        return min;
    }
}
