// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.result;

import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.PushMsg;

import java.util.List;

public class GetPushMsgListResult extends PlatformResult {

    private final List<PushMsg> list;

    public GetPushMsgListResult(int requestId, List<PushMsg> list) {
        super(requestId);
        this.list = list;
    }

    public List<PushMsg> getPushMsgList() {
        return list;
    }
}
