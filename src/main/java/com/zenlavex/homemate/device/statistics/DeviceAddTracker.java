package com.zenlavex.homemate.device.statistics;

import com.tencent.stat.StatService;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * Counts a tap on the home page's add-device entries (analytics).
 */
public class DeviceAddTracker {

    public static void track() {
        StatService.trackCustomKVEvent(ViHomeApplication.getAppContext(),
                ViHomeApplication.getAppContext().getString(R.string.MTAClick_AddDevice), null);
    }
}
