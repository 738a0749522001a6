package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.timing.TimingActionPicker;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;

/**
 * Timings of lights and other devices: on, off, toggle or a colour, picked with the
 * {@link TimingActionPicker}; remotes and music pick on their action page.
 */
public class StandardTimingEditor extends TimingEditor implements TimingActionListener {
    public StandardTimingEditor(Activity activity) {
        super(activity);
    }

    @Override
    protected void pickAction() {
        // Remotes (keys, air-conditioner states) and music pick on their own action page, which
        // answers as the colour page does (request 1, "action").
        String page = DeviceDisplayUtil.getActionActivityName(device);
        int type = device.getDeviceType();
        if (page != null && (DeviceTypeUtil.isRemoteDeviceType(type) || type == 57 || type == 120)) {
            Intent intent = new Intent().setClassName(activity, page);
            intent.putExtra("device", device);
            intent.putExtra("action", action);
            intent.putExtra("is_action", true);
            activity.startActivityForResult(intent, 1);
            return;
        }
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
