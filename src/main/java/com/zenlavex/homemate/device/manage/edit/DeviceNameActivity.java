/*
 * Edits a device's name and sends the rename command; the inner NameRequest carries the new name
 * until the reply arrives. On success the device takes the name and goes back to the caller; on
 * failure an error code is shown and the screen stays open.
 */
package com.zenlavex.homemate.device.manage.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a device ("device"): a hub (type 44) through its home name (cmd 11), any other device
 * through its device name (cmd 14). The renamed device is returned under "device".
 */
public class DeviceNameActivity extends BaseActivity {
    /**
     * Device type that is renamed through its home name rather than its device name.
     */
    private static final int HUB_TYPE = 44;

    private Device device;
    private EditText nameEditText;
    private NameRequest nameRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);
        device = (Device) getIntent().getSerializableExtra("device");
        nameEditText = (EditText) findViewById(R.id.et_device_name);
        // A "device" extra is required; without it this line throws.
        nameEditText.setText(device.getDeviceName());
        findViewById(R.id.btn_save).setOnClickListener(this);
        nameRequest = new NameRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_save) {
            return;
        }
        // Spaces around the name are dropped, and a name that is blank after trimming sends
        // nothing.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", device.getUid());
            // A hub's payload is uid plus homeName; for any other device it is uid, deviceId and
            // deviceName.
            if (device.getDeviceType() == HUB_TYPE) {
                json.put("homeName", name);
            } else {
                json.put("deviceId", device.getDeviceId());
                json.put("deviceName", name);
            }
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and no dialog is shown.
            return;
        }
        showDialogNow();
        // The command number follows the same hub test as the payload: 11 for a hub, 14 otherwise.
        nameRequest.send(RequestFactory.createCommand(device.getDeviceType() == HUB_TYPE ? 11 : 14, json), name);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending request, so its reply cannot touch a screen that is gone.
        nameRequest.stopRequest();
        super.onDestroy();
    }

    private class NameRequest extends BaseRequest {
        private String name;

        void send(Command command, String name) {
            // Held here because the name is applied to the device only once the reply reports
            // success.
            this.name = name;
            cmd = command.getCmd();
            doRequestAsync(mAppContext, this, command);
        }

        @Override
        protected void onMainThreadSuccessResult(BaseEvent event) {
            // Both outcomes unregister and dismiss the dialog first, so the progress dialog never
            // outlives the reply.
            unregisterEvent(this);
            dismissDialog();
            // The local device changes only after success, so a failed rename leaves the caller's
            // copy as it was.
            device.setDeviceName(name);
            setResult(RESULT_OK, new Intent().putExtra("device", device));
            finish();
        }

        @Override
        protected void onMainThreadFailResult(BaseEvent event) {
            unregisterEvent(this);
            dismissDialog();
            // The user stays on the screen with the typed name and can try again.
            ToastUtil.showErrorCode(event.getResult());
        }
    }
}
