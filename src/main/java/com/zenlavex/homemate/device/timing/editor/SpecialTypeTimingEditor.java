package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;

import com.zenlavex.anxinzhineng.R;

/**
 * Timings of curtains and blinds: open, stop or close.
 */
public class SpecialTypeTimingEditor extends ChoiceTimingEditor {
    public SpecialTypeTimingEditor(Activity activity) {
        super(activity, new int[]{R.string.device_open, R.string.device_stop, R.string.device_close},
                new String[]{"open", "stop", "close"}, new int[]{100, 50, 0});
    }
}
