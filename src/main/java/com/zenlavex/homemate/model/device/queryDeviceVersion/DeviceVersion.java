package com.zenlavex.homemate.model.device.queryDeviceVersion;

import org.json.JSONArray;

import java.util.List;

/**
 * One entry of a version query (cmd 275): the target (targetType 0: a device's extAddr under the
 * hub uid, 1: a uid) and the firmware types asked for.
 */
public class DeviceVersion {
    private int targetType;
    private String target;
    private String uid;
    private List<Integer> firmwareTypeArray;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The firmware types as the JSON array the request carries. */
    public JSONArray getFirmwareArray() {
        return firmwareTypeArray == null ? null : new JSONArray(firmwareTypeArray);
    }

    public void setFirmwareTypeArray(List<Integer> firmwareTypeArray) {
        this.firmwareTypeArray = firmwareTypeArray;
    }
}
