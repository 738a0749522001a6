package com.zenlavex.homemate.ble.listener;

import com.zenlavex.homemate.bo.lock.response.SetSsidReport;

/**
 * Told of results of giving the hub Wi-Fi (cmd 163).
 */
public interface SetSsidReportListener extends PropertyCallback<SetSsidReport> {
}
