package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.ThirdAccount;

/**
 * Result of cmd 121, posted on the EventBus by the code that received it.
 */
public class ThirdRegisterEvent extends BaseEvent {
    public Account account;
    public ThirdAccount thirdAccount;

    public ThirdRegisterEvent(int cmd, long serial, int result, Account account, ThirdAccount thirdAccount) {
        super(cmd, serial, result);
        this.account = account;
        this.thirdAccount = thirdAccount;
    }
}
