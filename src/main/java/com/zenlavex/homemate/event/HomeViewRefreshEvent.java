package com.zenlavex.homemate.event;

/**
 * Asks the home page to refresh. changeType: 1 and 2 reload the page (2 = the family changed),
 * 3 refreshes the message hints, 4 keeps the family's default room, then reloads.
 */
public class HomeViewRefreshEvent {
    private final int changeType;

    public HomeViewRefreshEvent(int changeType) {
        this.changeType = changeType;
    }

    public int getChangeType() {
        return changeType;
    }

    @Override
    public String toString() {
        return "HomeViewRefreshEvent{changeType=" + changeType + "}";
    }
}
