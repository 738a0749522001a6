package com.zenlavex.homemate.ble.listener;

import com.zenlavex.homemate.bo.lock.response.PropertyReport;

/**
 * Told of a report the lock sent on its own (see PropertyReportManager).
 */
public interface PropertyCallback<T extends PropertyReport> {

    void onReport(T report);
}
