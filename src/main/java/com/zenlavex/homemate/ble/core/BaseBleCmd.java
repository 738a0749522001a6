package com.zenlavex.homemate.ble.core;

/**
 * JSON body of a frame to the lock: cmd and serial, plus the fields of subclasses.
 */
public class BaseBleCmd {
    private int cmd;
    /**
     * -1 until a serial is given.
     */
    private long serial = -1;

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
}
