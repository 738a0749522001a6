/*
 * The callback that MessageDispatcher.dispatch calls for each incoming message.
 */
package com.zenlavex.homemate.core.message;

import org.json.JSONObject;

public interface MessageListener {

    void onMessage(int cmd, int result, long serial, JSONObject json);
}
