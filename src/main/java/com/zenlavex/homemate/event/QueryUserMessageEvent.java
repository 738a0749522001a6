/*
 * Reply event for a user message query that starts with only cmd, serial and result; the security
 * and common message lists are attached afterwards through the setters.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageSecurity;

import java.util.List;

/**
 * Result of cmd 172, posted on the EventBus by the code that received it.
 */
public class QueryUserMessageEvent extends BaseEvent {
    /**
     * Null until setMessageSecurityList is called, so readers must check for null before
     * iterating; the same holds for messageCommonList.
     */
    private List<MessageSecurity> messageSecurityList;
    private List<MessageCommon> messageCommonList;

    /**
     * Leaves both lists null; a reader sees them only if the setters ran before the event was
     * posted.
     */
    public QueryUserMessageEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }

    public List<MessageSecurity> getMessageSecurityList() {
        return messageSecurityList;
    }

    public List<MessageCommon> getMessageCommonList() {
        return messageCommonList;
    }

    public void setMessageSecurityList(List<MessageSecurity> messageSecurityList) {
        this.messageSecurityList = messageSecurityList;
    }

    public void setMessageCommonList(List<MessageCommon> messageCommonList) {
        this.messageCommonList = messageCommonList;
    }
}
