package com.zenlavex.homemate.bo;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the distributionBoxData table (field names as the server JSON and the columns name them).
 */
public class DistributionBoxData extends BaseBo {
    private int attributeId;
    private int attrValue;

    private String deviceId;
    private String extAddr;
    private int power;
    private int powerFactor;
    private int mainsCurrent;
    private int mainsAlarmMask;
    @SerializedName("AlarmMask_16bit")
    private int AlarmMask16bit;
    private int mainsVoltage;
    private int currentOverload;
    private int voltageOverload;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPowerFactor(int powerFactor) {
        this.powerFactor = powerFactor;
    }

    public int getMainsAlarmMask() {
        return mainsAlarmMask;
    }

    public void setMainsAlarmMask(int mainsAlarmMask) {
        this.mainsAlarmMask = mainsAlarmMask;
    }

    /**
     * The attribute a distribution box reply (cmd 169/170) carries, and its value.
     */
    public int getAttributeId() {
        return attributeId;
    }

    public int getAttrValue() {
        return attrValue;
    }
}
