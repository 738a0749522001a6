package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.timing.TimingActionPicker;

/**
 * Timings of lights and other devices: on, off, toggle or a colour, picked with the
 * {@link TimingActionPicker}.
 */
public class StandardTimingEditor extends TimingEditor implements TimingActionListener {
    public StandardTimingEditor(Activity activity) {
        super(activity);
    }

    @Override
    protected void pickAction() {
        TimingActionPicker picker = new TimingActionPicker(activity);
        picker.setActionAndDevice(action, device);
        picker.setListener(this);
        picker.refresh();
    }

    @Override
    public void onActionSelected(Action action) {
        setAction(action);
    }
}
