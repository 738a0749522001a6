/*
 * Holds one row of the messageSecurity table. Its fields largely match MessageCommon: ids, params,
 * text, read state, time, device type, four int values, a sequence number and a push flag. It has
 * no infoType, type, classifiedSequence or rule fields. The class only stores values and performs
 * no checks.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the messageSecurity table (field names as the server JSON and the columns name them).
 */
public class MessageSecurity extends BaseBo {

    private String messageSecurityId;
    private String userId;
    private String familyId;
    private String deviceId;
    private String params;
    private String text;
    private int readType;
    /**
     * time is a plain int and is stored without conversion.
     */
    private int time;
    private int deviceType;
    /**
     * value1 to value4 are generic int slots that default to 0.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int sequence;
    /**
     * Gson matches JSON keys to field names with exact case, so this field pairs with the key
     * ispush and not isPush, the spelling used in MessageCommon and MessagePush.
     */
    private int ispush;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public int getValue3() {
        return value3;
    }

    public void setValue3(int value3) {
        this.value3 = value3;
    }

    public int getValue4() {
        return value4;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
