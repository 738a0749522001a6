package com.zenlavex.homemate.message;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Push messages held until the main screen handles them (no listener yet, or a dialog to show after
 * entering the app), one per message key.
 */
public class MessageCache {
    private static final MessageCache instance = new MessageCache();
    private final ConcurrentHashMap<String, InfoPushMsg> messages = new ConcurrentHashMap<>();

    public static MessageCache getInstance() {
        return instance;
    }

    public void add(InfoPushMsg infoPushMsg) {
        String key = infoPushMsg.getMsgKey();
        messages.put(key == null || key.isEmpty() ? String.valueOf(infoPushMsg.getMessageId()) : key, infoPushMsg);
    }

    public ConcurrentHashMap<String, InfoPushMsg> getMessages() {
        return messages;
    }

    public void clear() {
        messages.clear();
    }
}
