package com.zenlavex.homemate.bo.lock;

/**
 * A report the lock sent on its own (cmd 161-164, 244); ackRequire 1 asks for an ack.
 */
public class BlePropertyEvent extends BleEvent {
    private int ackRequire;

    public BlePropertyEvent(long serial, String payloadJson) {
        super(serial, payloadJson);
    }

    public int getAckRequire() {
        return ackRequire;
    }

    public void setAckRequire(int ackRequire) {
        this.ackRequire = ackRequire;
    }
}
