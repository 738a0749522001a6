package com.zenlavex.homemate.device.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * Base of the screens that pick what a device does in a scene, automation or remote binding. The
 * "device" extra is the device, the "action" extra the action picked before (shown again through
 * onSelectedAction). The pick returns as the "action" extra of RESULT_OK; a key-based pick (keyOrder,
 * keyName) is returned by the right bar button.
 */
public class BaseActionActivity extends BaseActivity {
    protected Device device;
    protected Action action;
    protected String uid;
    protected String deviceId;
    /**
     * The picked key's name and order (its command); "" while nothing is picked.
     */
    protected String keyName = "";
    protected String keyOrder = "";
    protected Action selectedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getIntent().getSerializableExtra("device");
        action = (Action) getIntent().getSerializableExtra("action");
        if (device != null) {
            uid = device.getUid();
            deviceId = device.getDeviceId();
        } else if (action != null) {
            uid = action.getUid();
            deviceId = action.getDeviceId();
        }
        if (action != null) {
            keyName = action.getKeyName() == null ? "" : action.getKeyName();
            keyOrder = action.getCommand() == null ? "" : action.getCommand();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (action != null) {
            onSelectedAction(action);
        }
    }

    /**
     * Shows the action picked before; the screen's views exist by now.
     */
    protected void onSelectedAction(Action action) {
    }

    @Override
    public void onBarRightClick(View v) {
        if (!keyOrder.isEmpty()) {
            returnAction(new Action(deviceId, keyOrder, 0, 0, 0, 0, keyName));
        }
    }

    /**
     * Closes the screen with action as its result.
     */
    protected void returnAction(Action action) {
        selectedAction = action;
        if (uid != null) {
            action.setUid(uid);
        }
        Intent intent = new Intent();
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
        finish();
    }
}
