package com.zenlavex.homemate.callback.listener;

import com.zenlavex.homemate.bo.PayloadData;

/**
 * Told about each device property report (cmd 42) field by field.
 */
public interface PropertyListener {
    void onPropertyReport(String uid, String deviceId, int deviceType, int appDeviceId, int statusType,
                          int value1, int value2, int value3, int value4, int alarmType, PayloadData payloadData);
}
