package com.zenlavex.homemate.device.control;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.dao.DeviceStatusDao;

/**
 * A device page that shows the device's stored status and redraws on each of its property reports.
 */
public abstract class DeviceStatusActivity extends BaseControlActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            showStatus(DeviceStatusDao.getInstance().getStatusByDevice(device));
        }
    }

    @Override
    public void onDeviceStatusChanged(String deviceId, int onLineStatus, int value1, int value2, int value3,
                                      int value4, int value5, PayloadData payloadData) {
        showStatus(DeviceStatusDao.getInstance().getStatusByDevice(device));
    }

    /**
     * Shows the status (null when none is stored).
     */
    protected abstract void showStatus(DeviceStatus status);
}
