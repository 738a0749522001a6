/*
 * Groups firmware upgrade callbacks. UpgradeListener reports state and status changes, device
 * version info, progress, and failures such as a missing firmware type, empty upgrade data, error
 * codes and network errors.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;

import java.util.List;

/**
 * 固件升级相关回调
 */
public class UpgradeCallbacks {

    // 升级状态监听
    public interface UpgradeListener {
        void onStateChanged(int state);
        void onUpgradeStatus(int status);
        // 获取到设备版本信息返回
        void onFirmwareInfo(int canUpgrade, boolean isRead, List<FirmwareUpGrateInfo> firmwareUpGrateInfos);
        void onFirmwareTypeMissing();
        void onUpgradeDataEmpty();
        void onUpgradeError(int code);
        void onBootUpgradeSuccess();
        void onProgress(int progress); // 升级进度
        void onRequestingWifiVersion();
        void onFirmwareInfoFail();
        void onNetworkError();
    }
}
