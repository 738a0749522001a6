/*
 * Shows whether a socket or switch is on and toggles it. showStatus keeps the last state in a
 * field, and the button sends the opposite command based on that field, so a press acts on the
 * last stored status.
 */
package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * A socket's or switch's page: on or off (value1 0 is on), and a button that switches it over.
 */
public class SocketStatusActivity extends DeviceStatusActivity {
    private TextView statusView;
    private boolean on;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_status);
        statusView = (TextView) findViewById(R.id.tv_status);
        findViewById(R.id.btn_switch).setOnClickListener(this);
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        // value1 of 0 means on, any other value means off. With no stored status the device counts
        // as off, so the button then sends on.
        on = status != null && status.getValue1() == 0;
        statusView.setText(status == null ? "" : getString(on ? R.string.device_on : R.string.device_off));
    }

    @Override
    protected View getStatusView() {
        return statusView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_switch) {
            onControlStart();
            // The command is sent on each press. The shown state changes only when the device's
            // report arrives through onDeviceStatusChanged.
            if (on) {
                control.off(uid, deviceId);
            } else {
                control.on(uid, deviceId);
            }
        }
    }
}
