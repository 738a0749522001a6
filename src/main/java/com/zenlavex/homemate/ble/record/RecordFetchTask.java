/*
 * Reads a lock's records in pages over BLE, building each request from the latest record time seen
 * so far. start clears state and sends the first request with time 0. Each successful non-empty
 * page is merged and triggers the next request. Paging stops on an empty page, an error, or a
 * third page that adds no newer time. The result goes to the RecordsCallback stored by
 * executeCommand, which must be set before start for the result to be delivered.
 */
package com.zenlavex.homemate.ble.record;

import com.zenlavex.homemate.ble.BleRequest;
import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordFetchTask extends BleRequest<BleRecordResponse> {

    private Device device;
    private RecordsCallback listener;
    private List<BleLockRecord> allRecords = new ArrayList<>();
    //最后一次查询的时间
    private int lastTime = 0;
    private volatile int reppetCount = 0;

    public void start(Device device) {
        this.device = device;
        allRecords.clear();
        lastTime = 0;
        reppetCount = 0;
        ensureHandler();
    }

    private void ensureHandler() {
        // lastTime never decreases, because computeLastTime includes the current field in the max.
        lastTime = computeLastTime();
        super.sendRequest(this, BleCommandFactory.buildReadRecordCommand(lastTime));
    }

    @Override
    protected void onResult(int result, BleRecordResponse response) {
        DebugLog.getCommAlt().debug("result:" + result + ",response:" + response);
        if (result == 0) {
            List<BleLockRecord> records = response != null ? response.getBleLockRecords() : null;
            // A successful page that is empty or null ends paging and reports every record
            // collected so far.
            if (CollectionUtil.isEmpty(records)) {
                notifyResult(result, allRecords);
            } else {
                if (isRepeatedBatch(records)) {
                    DebugLog.getCommAlt().error("读取到相同记录的门锁.\nbleLockRecords:" + records + "\nmAllBleLockRecords:" + allRecords);
                    // When isRepeatedBatch trips, the result is reported as 10505 with a null
                    // list.
                    notifyResult(10505, null);
                } else {
                    appendNewRecords(records);
                    ensureHandler();
                }
            }
        } else {
            // On an error, any records already collected are still delivered with result 0. Only
            // an error before any record arrives reports the error code, together with an empty
            // list.
            if (CollectionUtil.isEmpty(allRecords)) {
                notifyResult(result, allRecords);
            } else {
                notifyResult(0, allRecords);
            }
        }
    }

    private int computeLastTime() {
        for (BleLockRecord record : allRecords) {
            lastTime = Math.max(lastTime, record.getTime());
        }
        return lastTime;
    }

    private void appendNewRecords(List<BleLockRecord> records) {
        List<BleLockRecord> newRecords = new ArrayList();
        for (BleLockRecord r : records) {
            boolean exist = false;
            for (BleLockRecord record : allRecords) {
                // Records are matched by time alone, so a batch record that shares a time with a
                // stored one is dropped. Example: with stored times 100 and 200 and a batch of 200
                // and 300, only 300 is added, and the next request is built from 300.
                if (record.getTime() == r.getTime()) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                newRecords.add(r);
            }
        }
        allRecords.addAll(newRecords);
    }

    private int maxTimeOf(List<BleLockRecord> recordList) {
        int time = 0;
        for (BleLockRecord r : recordList) {
            time = Math.max(r.getTime(), time);
        }
        return time;
    }

    private boolean isRepeatedBatch(List<BleLockRecord> recordList) {
        int knownMaxTime = maxTimeOf(allRecords);
        int batchMaxTime = maxTimeOf(recordList);
        boolean repeat = false;
        // A page whose newest time is not later than the newest stored time counts once. Only
        // start resets the count, so the third such page in a run, not necessarily consecutive,
        // stops paging.
        if (knownMaxTime >= batchMaxTime) {
            reppetCount++;
            if (reppetCount >= 3) {
                repeat = true;
            }
        }
        return repeat;
    }

    private void notifyResult(int result, List<BleLockRecord> bleLockRecords) {
        if (listener != null) {
            listener.onRecordsLoaded(result, bleLockRecords);
        }
    }

    /**
     * Only stores the callback; no request is sent here.
     */
    public void executeCommand(RecordsCallback listener) {
        this.listener = listener;
    }

    public interface RecordsCallback {
        void onRecordsLoaded(int result, List<BleLockRecord> records);
    }
}
