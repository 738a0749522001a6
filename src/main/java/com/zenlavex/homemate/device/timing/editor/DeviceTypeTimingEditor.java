package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;

import com.zenlavex.anxinzhineng.R;

/**
 * Timings of switch-like devices (sockets, lamps, outlets, air-conditioner panels, floor heating):
 * on or off.
 */
public class DeviceTypeTimingEditor extends ChoiceTimingEditor {
    public DeviceTypeTimingEditor(Activity activity) {
        super(activity, new int[]{R.string.device_on, R.string.device_off}, new String[]{"on", "off"}, new int[]{0, 1});
    }
}
