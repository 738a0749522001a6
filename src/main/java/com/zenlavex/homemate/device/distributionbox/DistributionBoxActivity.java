/*
 * Controls a switchable power device and shows its live readings. The base class feeds the device
 * status to showStatus, which records whether the device is on. The switch button sends the
 * opposite command through the base class's control. Power readings are requested on every resume
 * and arrive in onResultReturn through the listener set in onCreate, and the query is stopped in
 * onDestroy.
 */
package com.zenlavex.homemate.device.distributionbox;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.device.control.DeviceStatusActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.power.DevicePower;
import com.zenlavex.homemate.model.power.PowerQuery;
import com.zenlavex.homemate.model.power.QueryPowerEvent;

/**
 * A distribution box's or breaker's page (types 64, 104): on or off (value1 0 is on) with a
 * button that switches it over, and the voltage, current and power the server reads from it.
 */
public class DistributionBoxActivity extends DeviceStatusActivity implements EventDataListener {
    private TextView statusView;
    private TextView powerView;
    private PowerQuery powerQuery;
    /**
     * The last state known from showStatus, which decides which command the switch button sends.
     * It is false until a status arrives, so a tap before then sends on.
     */
    private boolean on;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_box);
        statusView = (TextView) findViewById(R.id.tv_status);
        powerView = (TextView) findViewById(R.id.tv_power);
        findViewById(R.id.btn_switch).setOnClickListener(this);
        // The listener is set once here, and every onResume reuses the same query object.
        powerQuery = new PowerQuery(mAppContext);
        powerQuery.setEventDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The readings are requested again on each resume, so they are current after the user
        // returns to the page.
        powerQuery.queryPower(deviceId, familyId);
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        // A null status counts as off and clears the label; only value1 0 counts as on.
        on = status != null && status.getValue1() == 0;
        statusView.setText(status == null ? "" : getString(on ? R.string.device_on : R.string.device_off));
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // An event of another type, or one without a power object, shows "--" just like a failure.
        DevicePower power = event instanceof QueryPowerEvent ? ((QueryPowerEvent) event).getDevicePower() : null;
        if (event.isSuccess() && power != null) {
            // Example: 220, 1.5 and 330 show as "220 V  1.5 A  330 W".
            powerView.setText(power.getVoltage() + " V  " + power.getCurrent() + " A  " + power.getPower() + " W");
        } else {
            powerView.setText("--");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_switch) {
            onControlStart();
            // on is read at tap time, so the command follows the last status that was shown.
            if (on) {
                control.off(uid, deviceId);
            } else {
                control.on(uid, deviceId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the power query started in onResume.
        powerQuery.stopQuery();
    }
}
