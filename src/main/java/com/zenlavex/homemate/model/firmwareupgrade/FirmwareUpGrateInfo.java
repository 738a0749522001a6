/*
 * Describes one firmware offer as a Serializable bean that can be filled from JSON, as
 * FirmwareVersionQuery does with each entry of the cmd 303 firmwareList. It is read back through
 * its getters. Within this class, uid and deviceId have setters but no getters, so they are read
 * only by toString.
 */
package com.zenlavex.homemate.model.firmwareupgrade;

import java.io.Serializable;

/**
 * A firmware to install on a device: its type ("softwareVersion" or "systemVersion"), version and
 * where to download it.
 */
public class FirmwareUpGrateInfo implements Serializable {
    private String uid;
    private String deviceId;
    private String type;
    private String newVersion;
    private String description;
    private String downloadUrl;
    private String md5;
    /**
     * Holds an int flag, not a boolean. isForce() returns the int as is, so callers compare it to
     * a number rather than using it as a condition.
     */
    private int isForce;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int isForce() {
        return isForce;
    }

    public void setForce(int isForce) {
        this.isForce = isForce;
    }

    @Override
    public String toString() {
        // Prints only uid, deviceId, type and newVersion; description, downloadUrl, md5 and the
        // force flag are left out.
        return "FirmwareUpGrateInfo{uid='" + uid + "', deviceId='" + deviceId + "', type='" + type
                + "', newVersion='" + newVersion + "'}";
    }
}
