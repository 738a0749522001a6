package com.zenlavex.homemate.device.smartlock.ble.status;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceStatusDao;

/**
 * The monitor of smart lock status.
 */
public class LockStatusMonitor {
    private BaseActivity activity;
    private Device device;
    private FirmwareQueryManager.QueryUpgradeListener callback;

    public LockStatusMonitor(BaseActivity activity, FirmwareQueryManager.QueryUpgradeListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Stores the device and reports through the callback at once. Each call reads the status table
     * again.
     */
    public void refreshDevice(Device device) {
        this.device = device;
        DebugLog.getInstance().debug(this + "\n" + device);
        loadStatus();
    }

    private void loadStatus() {
        // A null device, or a uid the capabilities check rejects, gets refreshAddHubView instead of a
        // status.
        if (device != null && DeviceCapabilities.getInstance().isControllableModelUid(device.getUid())) {
            DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
            // A missing row is replaced by an empty status that carries the device id and uid, so
            // onDeviceStatus never gets null.
            if (deviceStatus == null) {
                DebugLog.getInstance().warn("deviceStatus is null");
                deviceStatus = new DeviceStatus();
                deviceStatus.setDeviceId(device.getDeviceId());
                deviceStatus.setUid(device.getUid());
            }
            callback.onDeviceStatus(deviceStatus);
        } else {
            DebugLog.getInstance().warn("device not bound hub.");
            callback.refreshAddHubView();
        }
    }

    public void unregister() {
        DebugLog.getInstance().debug(this);
    }
}
