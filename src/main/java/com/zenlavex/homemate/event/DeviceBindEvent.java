/*
 * Carries what a device binding returns: the gateway, device, its status, the UserGatewayBind,
 * camera info and lists of Timing, TimingGroup and FrequentlyMode entries. The long constructor
 * fills them all. The four-argument one keeps only cmd, serial, uid and result, so every payload
 * getter then returns null.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.bo.UserGatewayBind;

import java.util.List;

/**
 * Result of cmd 48, posted on the EventBus by the code that received it.
 */
public class DeviceBindEvent extends BaseEvent {
    private String password;
    private String model;
    private Gateway gateway;
    private Device device;
    private DeviceStatus deviceStatus;
    private UserGatewayBind userGatewayBind;
    private CameraInfo cameraInfo;
    private List<Timing> timings;
    private List<TimingGroup> timingGroups;
    private List<FrequentlyMode> frequentlyModes;
    private List<Timing> timingList;
    private List<TimingGroup> timingGroupList;
    private List<FrequentlyMode> frequentlyModeList;

    /**
     * The argument order differs from BaseEvent's: uid comes first, and cmd, serial and result
     * follow the payload objects. Callers must match this order, since several adjacent parameters
     * share a type.
     */
    public DeviceBindEvent(String uid, String password, String model, Gateway gateway, Device device, DeviceStatus deviceStatus, UserGatewayBind userGatewayBind, CameraInfo cameraInfo, int cmd, long serial, int result, List<Timing> timings, List<TimingGroup> timingGroups, List<FrequentlyMode> frequentlyModes) {
        super(cmd, serial, uid, result);
        this.password = password;
        this.model = model;
        this.gateway = gateway;
        this.device = device;
        this.deviceStatus = deviceStatus;
        this.userGatewayBind = userGatewayBind;
        this.cameraInfo = cameraInfo;
        this.timings = timings;
        this.timingGroups = timingGroups;
        this.frequentlyModes = frequentlyModes;
    }

    public DeviceBindEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }

    public Gateway getGateway() {
        return gateway;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public UserGatewayBind getUserGatewayBind() {
        return userGatewayBind;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Returns the list passed as timings to the long constructor, or null after the four-argument
     * one.
     */
    public List<Timing> getTimingList() {
        return timings;
    }

    /**
     * Returns the timingGroups constructor argument, or null when the short constructor built the
     * event.
     */
    public List<TimingGroup> getTimingGroupList() {
        return timingGroups;
    }

    /**
     * Returns the frequentlyModes constructor argument, or null when the short constructor built
     * the event.
     */
    public List<FrequentlyMode> getFrequentlyModeList() {
        return frequentlyModes;
    }
}
