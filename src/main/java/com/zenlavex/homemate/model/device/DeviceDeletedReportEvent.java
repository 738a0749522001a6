/*
 * Carries one device deletion report: the base event's uid, serial and result, plus the id of the
 * removed device that DeviceDeletedManager passes to listeners.
 */
package com.zenlavex.homemate.model.device;

import com.zenlavex.homemate.event.BaseEvent;

public class DeviceDeletedReportEvent extends BaseEvent{

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceDeletedReportEvent(String uid, String deviceId, long serial, int result) {
        super(uid, serial, result);
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DeviceDeletedReportEvent{" +
                "deviceId='" + deviceId + '\'' +
                "} " + super.toString();
    }
}
