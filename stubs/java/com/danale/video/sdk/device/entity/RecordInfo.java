// Stand-in for the Danale camera SDK (not served): only what the app calls.
// A recording on a camera's SD card: when it starts (ms since 1970) and how long it lasts (seconds).
package com.danale.video.sdk.device.entity;

public class RecordInfo {

    private final long startTime;
    private final int length;

    public RecordInfo(long startTime, int length) {
        this.startTime = startTime;
        this.length = length;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getLength() {
        return length;
    }
}
