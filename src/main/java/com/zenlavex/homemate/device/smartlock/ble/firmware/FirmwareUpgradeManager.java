/*
 * Singleton that asks a BLE lock for its device info and, when the lock answers, sends the
 * reported version strings to the server, reporting each stage to a single listener as an integer
 * status. queryFirmwareVersion stores the device and starts the shared querier. The callback built
 * in the constructor clears the in-progress flag and then either reports failure or calls
 * uploadFirmware. uploadFirmware's own callback reports whether the upload succeeded. While a
 * query is pending, further calls only log. Statuses are dropped when no listener is set.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import com.zenlavex.homemate.ble.BleDeviceInfoQuerier;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.lock.response.BleQueryDeviceInfoResponse;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpdater;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:锁固件版本的查询和上传
 */

public class FirmwareUpgradeManager {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed object.
     */
    private static volatile FirmwareUpgradeManager instance;
    /**
     * Set when a query starts and cleared on every query result, success or failure.
     */
    private boolean queryInProgress;
    private BleDeviceInfoQuerier bleInfoQuery;
    /**
     * Device from the most recently started query; the query callback reads it when uploading.
     */
    private Device device;
    private UpgradeStatusListener listener;

    private FirmwareUpgradeManager() {
        // The callback is created before the querier so that it can be registered at once below.
        queryCallback = new BleDeviceInfoQuerier.QueryCallback() {
            @Override
            public void onQueryResult(int result, BleQueryDeviceInfoResponse queryDeviceInfoResponse) {
                // Cleared before the result is checked, so a failed query does not block the next
                // one.
                queryInProgress = false;
                // Success needs both result 0 and a non-null response; anything else reports
                // status 2.
                if (result == 0 && queryDeviceInfoResponse != null) {
                    DebugLog.getFirmwareLogger().info("重新获取门锁固件版本");
                    if (listener != null) {
                        listener.onStatusChanged(1);
                    }
                    uploadFirmware(device, queryDeviceInfoResponse);
                } else {
                    DebugLog.getFirmwareLogger().info("重新获取门锁固件版本失败" + result);
                    if (listener != null) {
                        listener.onStatusChanged(2);
                    }
                }
            }
        };
        // One querier exists per singleton, so every query goes through the same callback.
        bleInfoQuery = new BleDeviceInfoQuerier();
        bleInfoQuery.setListener(queryCallback);
    }

    public static FirmwareUpgradeManager getInstance() {
        // Double-checked locking: only the first callers contend for the lock, and the second
        // check stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (FirmwareUpgradeManager.class) {
                if (instance == null) {
                    instance = new FirmwareUpgradeManager();
                }
            }
        }
        return instance;
    }

    public void setListener(UpgradeStatusListener listener) {
        this.listener = listener;
    }

    private BleDeviceInfoQuerier.QueryCallback queryCallback;

    /**
     * Only one query may be in flight; a call made while one is pending is logged and ignored, and
     * it does not replace the stored device.
     */
    public void queryFirmwareVersion(Device device) {
        if (!queryInProgress) {
            queryInProgress = true;
            this.device = device;
            //向门锁查询设备信息
            bleInfoQuery.start();
        } else {
            DebugLog.getFirmwareLogger().info("已经发送了查询版本信息的请求了");
        }
    }

    /**
     * A new FirmwareUpdater is made for each upload, and its listener is attached before
     * uploadVersions so that the result cannot be missed.
     */
    private void uploadFirmware(Device device, BleQueryDeviceInfoResponse firmwareInfo) {
        DebugLog.getFirmwareLogger().info("开始上传固件到服务器");
        FirmwareUpdater firmwareUpdater = new FirmwareUpdater();
        firmwareUpdater.setUploadListener(new FirmwareUpdater.UploadListener() {
            @Override
            public void onUploadResult(BaseEvent event) {
                if (event.isSuccess()) {
                    DebugLog.getFirmwareLogger().info("重新上传服务器成功");
                    if (listener != null) {
                        listener.onStatusChanged(3);
                    }
                } else {
                    DebugLog.getFirmwareLogger().info("重新上传固件到服务器失败");
                    if (listener != null) {
                        listener.onStatusChanged(4);
                    }
                }
            }
        });
        // Each of the four fields from the lock's reply is paired with a server type key in the
        // order written here.
        List<FirmwareVersionItem> list = new ArrayList<>();
        list.add(FirmwareVersionHelper.createVersionItem("hardwareVersion", firmwareInfo.getZigbeeVersion()));
        list.add(FirmwareVersionHelper.createVersionItem("softwareVersion", firmwareInfo.getBleVersion()));
        list.add(FirmwareVersionHelper.createVersionItem("coordinatorVersion", firmwareInfo.getHardwareVersion()));
        list.add(FirmwareVersionHelper.createVersionItem("systemVersion", firmwareInfo.getMcuVerion()));
        // The versions are uploaded under the device's getBlueExtAddr value.
        firmwareUpdater.uploadVersions(device.getBlueExtAddr(), list);
    }

    public interface UpgradeStatusListener {
        /**
         * 1:重新获取固件版本成功，开始上传
         * 2:重新获取固件版本信息失败
         * 3:重新向服务器上传固件成功
         * 4:重新向服务器上传固件失败
         */
        void onStatusChanged(int type);
    }
}
