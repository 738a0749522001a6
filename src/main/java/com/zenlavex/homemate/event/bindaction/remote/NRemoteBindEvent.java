package com.zenlavex.homemate.event.bindaction.remote;

import com.zenlavex.homemate.bo.RemoteBind;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class NRemoteBindEvent extends BaseEvent {
    private RemoteBind remoteBind;
    private RemoteBind remoteBindModify;
    private String oldRemInfoId;

    public NRemoteBindEvent(BaseEvent baseEvent, RemoteBind remoteBind) {
        super(baseEvent);
        this.remoteBind = remoteBind;
    }

    public NRemoteBindEvent(BaseEvent baseEvent, RemoteBind remoteBindModify, String oldRemInfoId) {
        super(baseEvent);
        this.remoteBindModify = remoteBindModify;
        this.oldRemInfoId = oldRemInfoId;
    }
}
