// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.entity;

public class DeviceOtherInfo {

    private final String deviceId;
    private final String productCode;

    public DeviceOtherInfo(String deviceId, String productCode) {
        this.deviceId = deviceId;
        this.productCode = productCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The product code the device reported; empty when unknown. */
    public String getProductCode() {
        return productCode;
    }
}
