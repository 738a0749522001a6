/*
 * Reuses another BaseEvent's header and attaches the binding that was added or changed, the id of
 * a deleted binding, or both; whichever is not given stays null.
 */
package com.zenlavex.homemate.event.bindaction.remote;

import com.zenlavex.homemate.bo.RemoteBind;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of adding (cmd 219), changing (220) or deleting (221) a remote key binding.
 */
public class NRemoteBindEvent extends BaseEvent {
    private RemoteBind remoteBind;
    private String deleteRemoteBindId;

    public NRemoteBindEvent(BaseEvent baseEvent, RemoteBind remoteBind) {
        super(baseEvent);
        this.remoteBind = remoteBind;
    }

    public NRemoteBindEvent(BaseEvent baseEvent, RemoteBind remoteBind, String deleteRemoteBindId) {
        // Chains to the two-argument constructor, so the copied header and binding are set before
        // the delete id.
        this(baseEvent, remoteBind);
        this.deleteRemoteBindId = deleteRemoteBindId;
    }

    /**
     * A literal null second argument matches both this and the RemoteBind overload and will not
     * compile without a cast.
     */
    public NRemoteBindEvent(BaseEvent baseEvent, String deleteRemoteBindId) {
        super(baseEvent);
        this.deleteRemoteBindId = deleteRemoteBindId;
    }
}
