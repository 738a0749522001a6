// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

public class DeviceDetails {

    private final long sdcardSize;
    private final long sdcardFree;

    public DeviceDetails(long sdcardSize, long sdcardFree) {
        this.sdcardSize = sdcardSize;
        this.sdcardFree = sdcardFree;
    }

    public long getSdcardSize() {
        return sdcardSize;
    }

    public long getSdcardFree() {
        return sdcardFree;
    }
}
