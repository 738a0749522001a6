package com.zenlavex.homemate.device.manage;

import com.zenlavex.anxinzhineng.R;

/**
 * A Zigbee device is offline: check its power (or battery) and its distance to the hub.
 */
public class ZigbeeDiagnosisFragment extends OfflineDiagnosisFragment {
    @Override
    protected int[] getTips() {
        return new int[]{R.string.check_zigbee_device_offline_tip, R.string.check_device_power_step, R.string.check_hub_distance_step};
    }
}
