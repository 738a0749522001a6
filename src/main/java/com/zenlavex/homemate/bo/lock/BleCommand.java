package com.zenlavex.homemate.bo.lock;

import com.zenlavex.homemate.ble.callback.BleCallback;

/**
 * One frame to write to the lock, with what is needed to match its reply.
 */
public class BleCommand {
    private int cmd;
    private byte[] frame;
    private long serial;
    private String deviceAddress;
    private BleCallback callback;

    public int getCmdCode() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public byte[] getData() {
        return frame;
    }

    public void setFrame(byte[] frame) {
        this.frame = frame;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public String getMac() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public BleCallback getCallback() {
        return callback;
    }

    /**
     * @param request told when the frame has been written (and of its progress)
     */
    public void setRequest(BleCallback request) {
        callback = request;
    }

    @Override
    public String toString() {
        return "BleCommand{cmd=" + cmd + ", serial=" + serial + ", mac=" + deviceAddress + ", length="
                + (frame == null ? 0 : frame.length) + "}";
    }
}
