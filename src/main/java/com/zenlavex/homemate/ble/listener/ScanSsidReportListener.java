package com.zenlavex.homemate.ble.listener;

import com.zenlavex.homemate.bo.lock.response.ScanSsidReport;

/**
 * Told of Wi-Fi networks the lock found (cmd 162).
 */
public interface ScanSsidReportListener extends PropertyCallback<ScanSsidReport> {
}
