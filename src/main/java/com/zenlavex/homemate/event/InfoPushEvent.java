package com.zenlavex.homemate.event;

import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class InfoPushEvent extends BaseEvent {
    private InfoPushMsg msg;

    public InfoPushEvent(InfoPushMsg msg) {
        this.msg = msg;
    }

    public InfoPushMsg getInfoPushMsg() {
        return msg;
    }
}
