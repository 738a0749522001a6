package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.ThirdAccount;

/**
 * Result of cmd 122, posted on the EventBus by the code that received it.
 */
public class ThirdBindEvent extends BaseEvent {
    public ThirdAccount thirdAccount;

    public ThirdBindEvent(int cmd, long serial, int result, ThirdAccount thirdAccount) {
        super(cmd, serial, result);
        this.thirdAccount = thirdAccount;
    }
}
