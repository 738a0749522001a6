/*
 * Describes one offered firmware. target and targetType say what it is for, type says which
 * firmware it is, and newVersion, description, downloadUrl, md5 and size describe the download.
 * uid is the only field with a setter; the others have getters only, so this class's methods
 * cannot fill them.
 */
package com.zenlavex.homemate.model.device.queryDeviceVersion;

import java.io.Serializable;

/**
 * A newer firmware the server offers for a target (an entry of "deviceNewVersionArray", cmd 275).
 */
public class DeviceNewVersionInfo implements Serializable {
    private String target;
    private int targetType;
    private String uid;
    /**
     * Firmware type: 0/5 software, 2/6 system, 4 Wi-Fi device, 12 Bluetooth lock.
     */
    private int type;
    private String newVersion;
    private String description;
    private String downloadUrl;
    private String md5;
    private int size;
    private int isForce;
    private int upgradeTime;

    public String getTarget() {
        return target;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public int getSize() {
        return size;
    }

    public int getIsForce() {
        return isForce;
    }

    public int getUpgradeTime() {
        return upgradeTime;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and the version; description, download details, size,
        // isForce and upgradeTime are left out.
        return "DeviceNewVersionInfo{target='" + target + "', targetType=" + targetType + ", uid='" + uid
                + "', type=" + type + ", newVersion='" + newVersion + "'}";
    }
}
