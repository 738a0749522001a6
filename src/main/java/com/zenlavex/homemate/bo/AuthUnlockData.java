/*
 * Holds one authorized-unlock row as plain fields, and its getters and setters pass values through
 * unchanged. authorizedUnlockId and unlockNum can be read but not set here, so they keep null or 0
 * unless written into the fields directly.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the authorizedUnlock table (field names as the server JSON and the columns name them).
 */
public class AuthUnlockData extends BaseBo {

    private String authorizedUnlockId;
    private String deviceId;
    private int authorizedId;
    private String phone;
    /**
     * time, number and startTime are stored as ints exactly as set. No unit conversion or range
     * check happens here, so every reader and writer must agree on what they mean.
     */
    private int time;
    private int number;
    private int startTime;
    private int unlockNum;
    private int isSmsResend;
    private String authorizer;
    private int authorizeStatus;

    public String getAuthorizedUnlockId() {
        return authorizedUnlockId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getAuthorizedId() {
        return authorizedId;
    }

    public void setAuthorizedId(int authorizedId) {
        this.authorizedId = authorizedId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getUnlockNum() {
        return unlockNum;
    }
}
