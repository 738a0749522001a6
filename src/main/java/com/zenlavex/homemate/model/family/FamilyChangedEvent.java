package com.zenlavex.homemate.model.family;

/**
 * The family list of a user changed (posted by FamilyChangeManager.notifyFamilyChanged).
 */
public class FamilyChangedEvent {
    private final String userId;

    public FamilyChangedEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
