/*
 * Holds one infrared command record of a device as a mutable bean with pass-through getters and
 * setters. The raw code sits in the ir byte array beside a separate length field; the class keeps
 * no link between the two, so length is whatever the caller sets, not ir.length.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the deviceIr table (field names as the server JSON and the columns name them).
 */
public class DeviceIr extends BaseBo {

    private String deviceIrId;
    private String deviceId;
    private String command;
    private String keyName;
    private String deviceAddress;
    private int length;
    /**
     * The setter stores the given array itself and the getter returns that same array, so a caller
     * that changes its contents changes this record too.
     */
    private byte[] ir;
    private int sequence;

    public String getDeviceIrId() {
        return deviceIrId;
    }

    public void setDeviceIrId(String deviceIrId) {
        this.deviceIrId = deviceIrId;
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

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getIr() {
        return ir;
    }

    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
