package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.MessageSecurity;

import java.util.List;

/**
 * Result of cmd 250, posted on the EventBus by the code that received it.
 */
public class QuerySearchSpecialDataEvent extends BaseEvent {
    private List<MessageSecurity> messageSecurityList;

    public QuerySearchSpecialDataEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }

    public void setMessageSecurityList(List<MessageSecurity> messageSecurityList) {
        this.messageSecurityList = messageSecurityList;
    }
}
