// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.RecordPlan;

import java.util.List;
public class GetRecordPlanResult extends DeviceResult {

    private final List<RecordPlan> value;

    public GetRecordPlanResult(int requestId, List<RecordPlan> value) {
        super(requestId, DeviceCmd.getRecordPlan);
        this.value = value;
    }

    public List<RecordPlan> getRecordPlan() {
        return value;
    }
}
