/*
 * Carries one lock frame or error outcome. The serial and payload JSON are fixed at construction,
 * while mac, cmd, status and ackFlag are filled in afterwards by setters.
 */
package com.zenlavex.homemate.bo.lock;

/**
 * A frame the lock sent (or an error standing in for its reply), posted on EventBus.
 */
public class BleEvent {
    private long serial;
    private String payloadJson;
    private String mac;
    private int cmd;
    private int status;
    private int ackFlag;

    /**
     * Serial and payload have no setters, so they are set only here; the other fields read 0 or
     * null until they are set.
     */
    public BleEvent(long serial, String payloadJson) {
        this.serial = serial;
        this.payloadJson = payloadJson;
    }

    public long getSerial() {
        return serial;
    }

    public String getPayloadJson() {
        return payloadJson;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAckFlag() {
        return ackFlag;
    }

    public void setAckFlag(int ackFlag) {
        this.ackFlag = ackFlag;
    }

    /**
     * The payload is printed in full, so the string grows with the JSON.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{serial=" + serial + ", mac=" + mac + ", cmd=" + cmd + ", status=" + status
                + ", ackFlag=" + ackFlag + ", payload=" + payloadJson + "}";
    }
}
