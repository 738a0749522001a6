/*
 * Holds one saved mode as a mutable bean with pass-through accessors: a device, a command and four
 * int values value1 to value4, along with modeId and a name.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the frequentlyMode table (field names as the server JSON and the columns name them).
 */
public class FrequentlyMode extends BaseBo {

    private String frequentlyModeId;
    /**
     * modeId is an int and frequentlyModeId a string; they are separate fields, and nothing here
     * derives one from the other.
     */
    private int modeId;
    private String name;
    private String deviceId;
    private String command;
    /**
     * The four values are plain ints that read 0 until set; the class gives them no meaning and
     * does not check them against the command, so any range must be checked by the caller.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;

    public String getFrequentlyModeId() {
        return frequentlyModeId;
    }

    public void setFrequentlyModeId(String frequentlyModeId) {
        this.frequentlyModeId = frequentlyModeId;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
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
}
