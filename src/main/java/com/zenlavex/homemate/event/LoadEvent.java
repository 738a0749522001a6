package com.zenlavex.homemate.event;

import java.io.Serializable;

/**
 * End of a data load started for a request (serial) that the server answered with 41.
 */
public class LoadEvent implements Serializable {
    private long serial;
    private int result;

    public LoadEvent(long serial, int result) {
        this.serial = serial;
        this.result = result;
    }

    public long getSerial() {
        return serial;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "LoadEvent{serial=" + serial + ", result=" + result + '}';
    }
}
