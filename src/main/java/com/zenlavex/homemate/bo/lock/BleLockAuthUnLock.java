/*
 * Carries one temporary unlock grant as a Serializable value that callers fill through the
 * setters. Only name, number, effect time, end time and type can be read back through getters.
 */
package com.zenlavex.homemate.bo.lock;

import java.io.Serializable;

/**
 * A grant of unlock rights on a lock to a temporary user: who (userName, phone, the temporary
 * userId 26-30), how often (number) and how long: type 2 for effectTime minutes from startTime,
 * type 3 until endTime (seconds).
 */
public class BleLockAuthUnLock implements Serializable {
    private String uid;
    private String deviceId;
    private int userId;
    private String userName;
    private String phone;
    private int number;
    /**
     * Counted in minutes from startTime, so it matters only for type 2.
     */
    private int effectTime;
    private int startTime;
    /**
     * Matters only for type 3.
     */
    private int endTime;
    /**
     * No setter checks that type is 2 or 3, and the other time fields are kept whatever type says.
     */
    private int type;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The summary leaves out uid, phone and startTime, so two grants that differ only in those
        // print the same.
        return "BleLockAuthUnLock{deviceId=" + deviceId + ", userId=" + userId + ", userName=" + userName + ", number="
                + number + ", type=" + type + ", effectTime=" + effectTime + ", endTime=" + endTime + "}";
    }
}
