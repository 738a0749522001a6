// Stand-in for the Danale camera SDK (not served): only what the app calls.
// An alarm message of a camera (motion or sound), with the time it was raised.
package com.danale.video.sdk.platform.entity;

import com.danale.video.comm.constant.PushMsgType;

public class PushMsg {

    private final String msgId;
    private final String deviceId;
    private final long createTime;
    private final PushMsgType msgType;

    public PushMsg(String msgId, String deviceId, long createTime, PushMsgType msgType) {
        this.msgId = msgId;
        this.deviceId = deviceId;
        this.createTime = createTime;
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public PushMsgType getMsgType() {
        return msgType;
    }
}
