package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class InviteFamilyEvent extends BaseEvent {
    private String inviteLoginName;
    private String inviteNickName;

    public InviteFamilyEvent(BaseEvent baseEvent, String inviteLoginName, String inviteNickName) {
        super(baseEvent);
        this.inviteLoginName = inviteLoginName;
        this.inviteNickName = inviteNickName;
    }
}
