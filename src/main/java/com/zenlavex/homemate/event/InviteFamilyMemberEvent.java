package com.zenlavex.homemate.event;

/**
 * Result of cmd 93, posted on the EventBus by the code that received it.
 */
public class InviteFamilyMemberEvent extends BaseEvent {
    private String inviteId;
    private String invitedToken;

    public InviteFamilyMemberEvent(int cmd, long serial, int result, String inviteId, String invitedToken) {
        super(cmd, serial, result);
        this.inviteId = inviteId;
        this.invitedToken = invitedToken;
    }
}
