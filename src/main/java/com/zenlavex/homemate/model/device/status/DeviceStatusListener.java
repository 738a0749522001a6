/*
 * Receives the status lists that DeviceStatusManager hands out on the UI thread.
 */
package com.zenlavex.homemate.model.device.status;

import com.zenlavex.homemate.bo.device.DevicePropertyStatus;

import java.util.List;

public interface DeviceStatusListener {

    void onStatusChanged(String uid, String deviceId, List<DevicePropertyStatus> list);

}
