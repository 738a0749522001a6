package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;

/**
 * Told about each device property report (cmd 42) with the stored device and status.
 */
public interface PropertyReportListener {
    void onNewPropertyReport(Device device, DeviceStatus deviceStatus, PayloadData payloadData);
}
