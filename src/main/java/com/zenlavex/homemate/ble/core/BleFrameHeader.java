/*
 * Holds the four values of one command's flag byte (ackReq, ackFlag, encrypt, fcmd) plus its JSON
 * cmd. The constructor fixes ackReq, ackFlag, fcmd and cmd; encrypt is the only one that can
 * change afterwards.
 */
package com.zenlavex.homemate.ble.core;

/**
 * What goes into a frame's flag byte (ackReq, ackFlag, encrypt, fcmd) and its JSON cmd.
 */
public class BleFrameHeader {
    private final int ackReq;
    private final int ackFlag;
    private final int fcmd;
    private final int cmd;
    /**
     * The constructor does not set this, so it is 0 until setEncrypt is called.
     */
    private int encrypt;

    public BleFrameHeader(int ackReq, int ackFlag, int fcmd, int cmd) {
        this.ackReq = ackReq;
        this.ackFlag = ackFlag;
        this.fcmd = fcmd;
        this.cmd = cmd;
    }

    public int getAckReq() {
        return ackReq;
    }

    public int getAckFlag() {
        return ackFlag;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getFcmd() {
        return fcmd;
    }

    public int getCmd() {
        return cmd;
    }
}
