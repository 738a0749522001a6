package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteLinkageEvent extends BaseEvent {
    private String linkageId;
    private List successList;
    private List failList;

    public DeleteLinkageEvent(String uid, String linkageId, int cmd, long serial, int result, List successList, List failList) {
        super(cmd, serial, uid, result);
        this.linkageId = linkageId;
        this.successList = successList;
        this.failList = failList;
    }
}
