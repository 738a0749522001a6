package com.zenlavex.homemate.ble.listener;

import com.zenlavex.homemate.bo.lock.response.AddFingerReport;

/**
 * Told of add-fingerprint reports (cmd 161).
 */
public interface AddFingerReportListener extends PropertyCallback<AddFingerReport> {
}
