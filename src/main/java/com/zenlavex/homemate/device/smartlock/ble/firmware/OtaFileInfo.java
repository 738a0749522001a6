package com.zenlavex.homemate.device.smartlock.ble.firmware;

/**
 * A firmware file for a lock: its type (0 Bluetooth module, 1 lock board), version, where it is
 * downloaded from with its MD5, and where it was saved.
 */
public class OtaFileInfo {
    private int type;
    private String version;
    private String downloadUrl;
    private String md5;
    private String filePath;
    private String fileName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "OtaFileInfo{type=" + type + ", version=" + version + ", url=" + downloadUrl + ", file=" + fileName + "}";
    }
}
