package com.zenlavex.homemate.update;

import com.zenlavex.homemate.device.smartlock.ble.firmware.OtaFileInfo;

import java.util.ArrayList;

/**
 * How the firmware downloads of FirmwareDownloader go.
 */
public interface FirmwareDownloadCallback {

    void onDownloadError();

    void onDownloadProgress();

    /**
     * The file was downloaded and its MD5 matches.
     */
    void onDownloadSuccess(OtaFileInfo otaFileInfo);

    /**
     * The file was downloaded but its MD5 does not match (the file is deleted).
     */
    void onDownloadFailed(OtaFileInfo otaFileInfo);

    void onAllDownloaded(ArrayList<OtaFileInfo> otaFileInfos);
}
