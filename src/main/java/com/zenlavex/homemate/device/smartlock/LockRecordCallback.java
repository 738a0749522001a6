package com.zenlavex.homemate.device.smartlock;

/**
 * Told when LockRecordFragment has shown new records.
 */
public interface LockRecordCallback {
    void onRecordsUpdated();
}
