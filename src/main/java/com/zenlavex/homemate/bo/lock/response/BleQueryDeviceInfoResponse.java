package com.zenlavex.homemate.bo.lock.response;

/**
 * What the lock tells of itself: its Zigbee address, model and the versions of its parts.
 */
public class BleQueryDeviceInfoResponse extends BaseBleResponse {
    private String zigbeeMAC;
    private String modelID;
    private String zigbeeVersion;
    private String bleVersion;
    private String hardwareVersion;
    private String mcuVerion;

    public String getZigbeeMAC() {
        return zigbeeMAC;
    }

    public String getModelID() {
        return modelID;
    }

    public String getZigbeeVersion() {
        return zigbeeVersion;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getMcuVerion() {
        return mcuVerion;
    }
}
