// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.RecordInfo;

import java.util.List;

public class GetRecordListResult extends DeviceResult {

    private final List<RecordInfo> records;

    public GetRecordListResult(int requestId, List<RecordInfo> records) {
        super(requestId, DeviceCmd.getRecordList);
        this.records = records;
    }

    public List<RecordInfo> getRecordList() {
        return records;
    }
}
