package com.zenlavex.homemate.event;

/**
 * Result of cmd 123, posted on the EventBus by the code that received it.
 */
public class ThirdVerifyEvent extends BaseEvent {
    private String userId;
    private String password;

    public ThirdVerifyEvent(int cmd, long serial, int result, String userId, String password) {
        super(cmd, serial, result);
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
