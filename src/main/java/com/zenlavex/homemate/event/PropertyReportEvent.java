/*
 * Wraps a device property report in two forms, as a ControlDeviceEvent and as flat fields. The
 * constructor builds an Action from deviceId and value1 to value4 for the parent. It also keeps
 * those values, the type ids, alarm type, payload and the stored Device and DeviceStatus on this
 * object. Handlers can read either form, and nothing changes after construction.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;

/**
 * Property report of a device (cmd 42) with its stored device and status, posted on the EventBus by the code that received it.
 */
public class PropertyReportEvent extends ControlDeviceEvent {
    /**
     * Kept here as well as inside the Action passed to the parent, so getDeviceId needs no parent
     * lookup.
     */
    private String deviceId;
    /**
     * statusType of the report.
     */
    private int type;
    private int deviceType;
    private int appDeviceId;
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int alarmType;
    private PayloadData payloadData;
    /**
     * Stored as given; nothing here checks that it matches deviceId.
     */
    private Device device;
    private DeviceStatus deviceStatus;

    public PropertyReportEvent(int cmd, long serial, int result, String uid, String deviceId, int type, int deviceType, int appDeviceId, int value1, int value2, int value3, int value4, int alarmType, PayloadData payloadData, Device device, DeviceStatus deviceStatus) {
        // The Action gets null in its second and last positions, so only deviceId and the four
        // values reach the parent; type, alarmType and payloadData are readable only through this
        // class's getters.
        super(uid, cmd, serial, result, new Action(deviceId, null, value1, value2, value3, value4, null));
        this.deviceId = deviceId;
        this.type = type;
        this.deviceType = deviceType;
        this.appDeviceId = appDeviceId;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.alarmType = alarmType;
        this.payloadData = payloadData;
        this.device = device;
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Device getDevice() {
        return device;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getAppDeviceId() {
        return appDeviceId;
    }

    public int getStatusType() {
        return type;
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public int getValue3() {
        return value3;
    }

    public int getValue4() {
        return value4;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public PayloadData getPayloadData() {
        return payloadData;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }
}
