package com.zenlavex.homemate.event.bindaction.remote;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteRemoteBindReportEvent extends BaseEvent {
    private List<String> successList;
    private List<BindFail> failList;

    public DeleteRemoteBindReportEvent(String uid, int cmd, long serial, int result, List<String> successList, List<BindFail> failList) {
        super(cmd, serial, uid, result);
        this.successList = successList;
        this.failList = failList;
    }
}
