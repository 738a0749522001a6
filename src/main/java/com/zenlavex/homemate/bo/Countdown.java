/*
 * Holds one countdown row as plain fields, each with a getter and a setter that store values
 * unchanged. Gson fills order from either of two JSON keys. The value, time, startTime and isPause
 * fields are ints that default to 0 when the JSON leaves them out.
 */
package com.zenlavex.homemate.bo;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the countdown table (field names as the server JSON and the columns name them).
 */
public class Countdown extends BaseBo {

    private String countdownId;
    private String deviceId;
    private String name;
    /**
     * When Gson reads JSON, either "order" or "command" fills this field, and if both appear, the
     * one read last wins. When Gson writes JSON, it uses only the name "order".
     */
    @SerializedName(value = "order", alternate = {"command"})
    private String order;
    /**
     * value1 to value4 are stored as given and are not interpreted in this class.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    /**
     * time and startTime are plain ints with no unit conversion or check here.
     */
    private int time;
    private int startTime;
    /**
     * This is an int rather than a boolean, so any number can be stored; the default is 0.
     */
    private int isPause;
    private int freq;
    /**
     * pluseNum and pluseData are set separately, and nothing here checks that one matches the
     * other.
     */
    private int pluseNum;
    private String pluseData;
    private String themeId;

    public String getCountdownId() {
        return countdownId;
    }

    public void setCountdownId(String countdownId) {
        this.countdownId = countdownId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getPluseNum() {
        return pluseNum;
    }

    public void setPluseNum(int pluseNum) {
        this.pluseNum = pluseNum;
    }

    public String getPluseData() {
        return pluseData;
    }

    public void setPluseData(String pluseData) {
        this.pluseData = pluseData;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
