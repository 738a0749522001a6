package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;

import com.zenlavex.anxinzhineng.R;

/**
 * Timings of the fresh-air panel (type 108): on or off.
 */
public class DeviceType108TimingEditor extends ChoiceTimingEditor {
    public DeviceType108TimingEditor(Activity activity) {
        super(activity, new int[]{R.string.device_on, R.string.device_off}, new String[]{"on", "off"}, new int[]{0, 1});
    }
}
