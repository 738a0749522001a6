package com.zenlavex.homemate.event.bindaction.remote;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.RemoteBind;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class RemoteBindReportEvent extends BaseEvent {
    private List<RemoteBind> successList;
    private List<BindFail> failList;

    public RemoteBindReportEvent(String uid, int bindCmd, long serial, int result, List<RemoteBind> successList, List<BindFail> failList) {
        super(bindCmd, serial, uid, result);
        this.successList = successList;
        this.failList = failList;
    }
}
