package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.MessagePush;

/**
 * Result of cmd 97, posted on the EventBus by the code that received it.
 */
public class SetMessagePushEvent extends BaseEvent {
    private int type;
    private MessagePush messagePush;

    public SetMessagePushEvent(int cmd, long serial, int result, int type, MessagePush messagePush) {
        super(cmd, serial, result);
        this.type = type;
        this.messagePush = messagePush;
    }

    public int getType() {
        return type;
    }

    public MessagePush getMessagePush() {
        return messagePush;
    }
}
