/*
 * Carries a joined device together with its DeviceJoinIn record, camera info and the linkage
 * conditions tied to it. The getters hand back the same references the constructor received.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceJoinIn;
import com.zenlavex.homemate.bo.LinkageCondition;

import java.util.List;

/**
 * A device that joined (cmd 37), stored before the event, posted on the EventBus by the code that received it.
 */
public class DeviceJoinEvent extends BaseEvent {
    private Device device;
    private CameraInfo cameraInfo;
    private DeviceJoinIn deviceJoinIn;
    private List<LinkageCondition> linkageConditions;

    /**
     * Relies on the no-argument BaseEvent constructor and sets only serial and uid. cmd and result
     * therefore stay 0, and isSuccess returns true for every such event.
     */
    public DeviceJoinEvent(String uid, long serial, Device device, DeviceJoinIn deviceJoinIn, CameraInfo cameraInfo, List<LinkageCondition> linkageConditions) {
        this.serial = serial;
        this.uid = uid;
        this.device = device;
        this.deviceJoinIn = deviceJoinIn;
        this.cameraInfo = cameraInfo;
        this.linkageConditions = linkageConditions;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceJoinIn getDeviceJoinIn() {
        return deviceJoinIn;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public List<LinkageCondition> getLinkageConditions() {
        return linkageConditions;
    }
}
