package com.zenlavex.homemate.model.firmwareupgrade;

/**
 * One version a device reports: its type (softwareVersion, systemVersion, hardwareVersion,
 * coordinatorVersion) and value.
 */
public class FirmwareVersionItem {
    private String type;
    private String version;

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
