/*
 * Holds one unread count set once at construction, without BaseEvent's cmd or result.
 */
package com.zenlavex.homemate.event;

/**
 * 意见反馈未读数变化
 */
public class FeedBackEvent {
    private final int unreadCount;

    public FeedBackEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
