package com.zenlavex.homemate.device.light.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.dao.DeviceStatusDao;

/**
 * Base of a light's action page: the action being chosen ("action") for the light ("device"),
 * shown from the action or, for a new one, from the light's stored status.
 */
public class BaseLightActionFragment extends Fragment {
    protected Device device;
    protected Action action;
    protected SeekBar seekBar;
    protected String command;
    protected int value1;
    protected int value2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
        action = (Action) getArguments().getSerializable("action");
    }

    protected void initViews(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (action != null) {
            applyAction(action);
        } else {
            applyStatus(DeviceStatusDao.getInstance().getStatusByDevice(device));
        }
    }

    protected void applyAction(Action action) {
        this.action = action;
    }

    protected void applyStatus(DeviceStatus deviceStatus) {
    }

    protected void refreshAction(Action action) {
    }

    /**
     * The chosen command with its level becomes the action.
     */
    protected void updateAction(int value2, boolean toggle) {
        if (action == null) {
            action = new Action();
            action.setDeviceId(device.getDeviceId());
            action.setUid(device.getUid());
        }
        action.setCommand(toggle ? "toggle" : command);
        action.setValue1(value1);
        action.setValue2(value2);
        refreshAction(action);
    }
}
