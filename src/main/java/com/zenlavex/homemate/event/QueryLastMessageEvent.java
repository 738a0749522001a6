/*
 * Holds the result of a latest-messages query. The constructor fills only the command, serial and
 * result codes, so messageList stays null until setMessageList is called.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.MessageLast;

import java.io.Serializable;
import java.util.List;

public class QueryLastMessageEvent extends BaseEvent implements Serializable{

    private List<MessageLast> messageList;

    public QueryLastMessageEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }


    public List<MessageLast> getMessageList() {
        return messageList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getMessageList.
     */
    public void setMessageList(List<MessageLast> dataList) {
        this.messageList = dataList;
    }

    @Override
    public String toString() {
        return "QueryLastMessageEvent{" +
                "messageList=" + messageList +
                "} " + super.toString();
    }
}
