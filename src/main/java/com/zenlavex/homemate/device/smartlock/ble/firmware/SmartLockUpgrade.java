/*
 * Declares the callback set through which an upgrade run reports its stages: start, version check
 * result, progress, finish, cancel, timeout and reboot, with separate error callbacks for
 * starting, finishing and cancelling.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;

import java.util.List;

/**
 * Stages of a lock's Bluetooth firmware upgrade as SmartLockOtaManager reports them.
 */
public class SmartLockUpgrade {

    public interface UpgradeListener {
        void onStart();

        void onVersionLoaded(int errorCode, boolean isForce, List<FirmwareUpGrateInfo> upGrateInfos);

        void onFinish();

        void onProgress(int code);

        void onStartError(int value);

        void onFinishError(int value);

        void onCancelError(int errorCode);

        void onCancel();

        void onTimeout();

        void onReboot();

        void onRebootFinish();
    }
}
