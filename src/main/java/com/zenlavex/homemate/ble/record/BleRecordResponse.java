package com.zenlavex.homemate.ble.record;

import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

import java.util.List;

/**
 * A page of records the lock holds after the asked time (empty when there are no more).
 */
public class BleRecordResponse extends BaseBleResponse {
    private List<BleLockRecord> records;

    public List<BleLockRecord> getBleLockRecords() {
        return records;
    }
}
