package com.zenlavex.homemate.device.smartlock.ble.status;

import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * What LockStatusMonitor tells the lock status header.
 */
public class FirmwareQueryManager {

    public interface QueryUpgradeListener {
        /**
         * The lock's stored status (never null).
         */
        void onDeviceStatus(DeviceStatus deviceStatus);

        /**
         * The lock is not in a hub's network.
         */
        void refreshAddHubView();
    }
}
