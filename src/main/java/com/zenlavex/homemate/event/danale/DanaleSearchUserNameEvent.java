package com.zenlavex.homemate.event.danale;

import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of cmd 137, posted on the EventBus by the code that received it.
 */
public class DanaleSearchUserNameEvent extends BaseEvent {
    private List userNameList;

    public DanaleSearchUserNameEvent(int cmd, long serial, int result, List userNameList) {
        super(cmd, serial, result);
        this.userNameList = userNameList;
    }

    public List getUserNameList() {
        return userNameList;
    }
}
