package com.zenlavex.homemate.event;

/**
 * Result of cmd 94, posted on the EventBus by the code that received it.
 */
public class DeleteFamilyMemberEvent extends BaseEvent {
    private String userToken;

    public DeleteFamilyMemberEvent(int cmd, long serial, int result, String userToken) {
        super(cmd, serial, result);
        this.userToken = userToken;
    }
}
