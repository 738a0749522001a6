package com.zenlavex.homemate.event;

/**
 * Result of cmd 35, posted on the EventBus by the code that received it.
 */
public class DeleteUserEvent extends BaseEvent {
    private String userId;

    public DeleteUserEvent(int cmd, long serial, int result, String userId) {
        super(cmd, serial, result);
        this.userId = userId;
    }
}
