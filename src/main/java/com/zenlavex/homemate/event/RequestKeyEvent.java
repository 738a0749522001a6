/*
 * Carries a key and a session id alongside the command, serial and result codes. The key is fixed
 * at construction, while the session id can be replaced through setSessionId.
 */
package com.zenlavex.homemate.event;

public class RequestKeyEvent extends BaseEvent {

    private String key;
    private String sessionId;

    public RequestKeyEvent(int cmd, long serial, int result, String key, String sessionId) {
        super(cmd, serial, result);
        this.key = key;
        this.sessionId = sessionId;
    }

    public String getKey() {
        return key;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Reads cmd, serial and result directly, so BaseEvent must keep those fields visible to
     * subclasses.
     */
    @Override
    public String toString() {
        return "RequestKeyEvent [key=" + key + ", sessionId=" + sessionId
                + ", cmd=" + cmd + ", serial=" + serial + ", result=" + result
                + "]";
    }
}
