/*
 * A single process-wide dispatcher that forwards each incoming message (command, result code,
 * serial and JSON body) to every registered MessageListener.
 */
package com.zenlavex.homemate.core.message;

import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageDispatcher {
    private static MessageDispatcher instance = new MessageDispatcher();
    private List<MessageListener> listeners = new ArrayList<>();

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * Listeners are called one after another on the caller's thread, in the order they were
     * registered.
     */
    public void dispatch(int cmd, int result, long serial, JSONObject json) {
        if (CollectionUtil.isNotEmpty(listeners)) {
            for (MessageListener listener : listeners) {
                if (listener != null) {
                    listener.onMessage(cmd, result, serial, json);
                }
            }
        }
    }

    public void addListener(MessageListener listener) {
        // Duplicate registrations are ignored, using the listener's equals, so a listener added
        // twice still receives each message once.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }
}
