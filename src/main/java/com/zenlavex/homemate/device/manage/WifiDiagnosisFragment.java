package com.zenlavex.homemate.device.manage;

import com.zenlavex.anxinzhineng.R;

/**
 * A Wi-Fi device is offline: check its power and the home Wi-Fi.
 */
public class WifiDiagnosisFragment extends OfflineDiagnosisFragment {
    @Override
    protected int[] getTips() {
        return new int[]{R.string.check_wifi_device_offline_tip, R.string.check_device_power_step, R.string.check_net_step1};
    }
}
