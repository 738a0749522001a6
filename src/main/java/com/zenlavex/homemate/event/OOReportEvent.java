package com.zenlavex.homemate.event;

/**
 * Online/offline report of a hub or device (cmd 53, or a control reply that found it offline), posted on the EventBus by the code that received it.
 */
public class OOReportEvent extends BaseEvent {
    private String deviceId;
    private int online;
    private boolean hubOrServerReport;

    public OOReportEvent(String uid, String deviceId, int online, long serial, boolean hubOrServerReport) {
        this.serial = serial;
        this.uid = uid;
        this.deviceId = deviceId;
        this.online = online;
        this.hubOrServerReport = hubOrServerReport;
    }

    public boolean isHubOrServerReport() {
        return hubOrServerReport;
    }

    public int getOoStatus() {
        return online;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
