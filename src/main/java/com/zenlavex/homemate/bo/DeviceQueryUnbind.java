/*
 * Carries one device from the unbind query list as a Serializable value holder that extends no
 * base class, with getters and setters that pass values through unchanged.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * A device bound to the account that the unbind query (cmd 66) lists.
 */
public class DeviceQueryUnbind implements Serializable {
    /**
     * Every field is a String or an int, so an instance can go through standard Java serialization
     * as it is.
     */
    private String uid;
    private String deviceId;
    private String model;
    private String company;
    /**
     * Both type fields default to 0, which the class cannot tell apart from a type 0 that was set.
     */
    private int deviceType;
    private int subDeviceType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }
}
