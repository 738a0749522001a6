package com.zenlavex.homemate.bo;

/**
 * One row of the deviceSetting table (field names as the server JSON and the columns name them).
 */
public class DeviceSetting extends BaseBo {

    private String deviceId;
    private String paramId;
    private int paramType;
    private String paramValue;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * A BOOL setting is on when its value is "true" (or "1").
     */
    public boolean isEnable() {
        return "true".equalsIgnoreCase(paramValue) || "1".equals(paramValue);
    }

    /**
     * Value types of a setting; paramType holds the ordinal.
     */
    public enum ParmType {
        INT, BOOL, STRING
    }
}
