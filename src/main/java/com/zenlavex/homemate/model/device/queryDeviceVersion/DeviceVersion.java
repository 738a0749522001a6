package com.zenlavex.homemate.model.device.queryDeviceVersion;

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

    public List<Integer> getFirmwareArray() {
        return firmwareTypeArray;
    }

    public void setFirmwareTypeArray(List<Integer> firmwareTypeArray) {
        this.firmwareTypeArray = firmwareTypeArray;
    }
}
