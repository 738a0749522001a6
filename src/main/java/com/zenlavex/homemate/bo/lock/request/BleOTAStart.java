package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * Starts a firmware transfer: the file's version, size and CRC32, its type and the packet size.
 */
public class BleOTAStart extends BaseBleCmd {
    private String version;
    private long fileSize;
    private long fileCRC;
    private int type;
    private int pktHexSize;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileCRC(long fileCRC) {
        this.fileCRC = fileCRC;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPktHexSize(int pktHexSize) {
        this.pktHexSize = pktHexSize;
    }
}
