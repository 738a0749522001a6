/*
 * Holds the fields the event subclasses share and chains its constructors into the (cmd, serial,
 * result) form, with uid and the raw JSON added by the wider ones. Subclasses pick one, then add
 * their own payload fields; isSuccess just compares result with zero.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.model.base.BaseResult;

import org.json.JSONObject;

/**
 * Result of a command: its cmd, serial, the hub/device uid, the result (status, 0 = success) and,
 * for replies, the whole JSON received.
 */
public class BaseEvent {
    protected int cmd;
    protected long serial;
    protected String uid;
    protected int result;
    protected JSONObject payloadJson;

    public BaseEvent() {
    }

    public BaseEvent(int cmd, long serial, int result) {
        this.cmd = cmd;
        this.serial = serial;
        this.result = result;
    }

    public BaseEvent(int cmd, long serial, String uid, int result) {
        this(cmd, serial, result);
        this.uid = uid;
    }

    /**
     * A result without a command (e.g. a login that never reached the server).
     */
    public BaseEvent(String uid, long serial, int result) {
        // cmd becomes -1, so getCmd on such an event returns -1 rather than the default 0.
        this(-1, serial, uid, result);
    }

    public BaseEvent(BaseResult baseResult, JSONObject payloadJson) {
        // A null baseResult throws NullPointerException here, before payloadJson is stored.
        this(baseResult.cmd, baseResult.serial, baseResult.uid, baseResult.result);
        this.payloadJson = payloadJson;
    }

    public BaseEvent(BaseEvent event) {
        this(event.cmd, event.serial, event.uid, event.result);
        // The JSON object is shared, not copied, so a change to it through either event shows in
        // both.
        this.payloadJson = event.payloadJson;
    }

    public boolean isSuccess() {
        return result == 0;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public JSONObject getPayloadJson() {
        return payloadJson;
    }

    public void setPayloadJson(JSONObject payloadJson) {
        this.payloadJson = payloadJson;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name. For example, an AddRoomEvent with cmd 8, serial 5, no
        // uid and result 0 prints AddRoomEvent{cmd=8, serial=5, uid=null, result=0}; payloadJson
        // is left out.
        return getClass().getSimpleName() + "{cmd=" + cmd + ", serial=" + serial + ", uid=" + uid
                + ", result=" + result + '}';
    }
}
