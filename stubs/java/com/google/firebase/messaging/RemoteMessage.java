// Stand-in for Firebase messaging/instance id (not served): a plain stand-in, only what the app calls.
// No Firebase backend is reachable, so no instance id or token is ever issued.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
