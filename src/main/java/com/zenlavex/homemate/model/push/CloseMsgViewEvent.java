package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class CloseMsgViewEvent extends BaseEvent {
    private InfoPushMsg infoPushMsg;

    public CloseMsgViewEvent(InfoPushMsg infoPushMsg) {
        this.infoPushMsg = infoPushMsg;
    }

    public InfoPushMsg getInfoPushMsg() {
        return infoPushMsg;
    }
}
