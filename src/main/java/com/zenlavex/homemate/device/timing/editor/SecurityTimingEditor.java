package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.timing.SecurityTypePicker;

/**
 * Timings of the security panel (type 78): arm away, arm at home or disarm, picked with the
 * {@link SecurityTypePicker}.
 */
public class SecurityTimingEditor extends TimingEditor implements TimingActionListener {
    public SecurityTimingEditor(Activity activity) {
        super(activity);
    }

    @Override
    protected void pickAction() {
        SecurityTypePicker picker = new SecurityTypePicker(activity);
        picker.setAction(action);
        picker.setListener(this);
        picker.refresh();
    }

    @Override
    public void onActionSelected(Action action) {
        setAction(action);
    }
}
