/*
 * Controls a panel through a PanelCodec that the subclass passes in. The codec turns the four
 * panel values into status text and changes them on power, mode and up/down. One five-slot array
 * holds the values. In normal use it is refilled from each stored status, and each button press
 * sends the changed values through acControl. In picking mode ("action" extra present) stored
 * statuses are ignored: presses only redraw the text, and the right bar button returns the values
 * as an Action result.
 */
package com.zenlavex.homemate.device.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.device.home.fastcontrol.PanelCodec;

/**
 * A panel's page (see PanelCodec): the state as text, power, mode and up/down buttons that send
 * the changed values. Opened with an "action" extra it picks an action instead: the buttons only
 * change the values and the right bar button returns them as the "action" result.
 */
public class PanelControlActivity extends DeviceStatusActivity {
    private final PanelCodec codec;
    /**
     * This class reads and writes only indices 1 to 4, which map to value1 to value4. The codec
     * receives the whole array and changes it in place.
     */
    private final int[] values = new int[5];
    private TextView statusView;
    /**
     * Set once in onCreate, from whether an "action" extra came in. It decides whether presses
     * send commands or only change the picked values.
     */
    private boolean picking;

    protected PanelControlActivity(PanelCodec codec) {
        this.codec = codec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_control);
        statusView = (TextView) findViewById(R.id.tv_status);
        for (int id : new int[]{R.id.tv_power, R.id.tv_mode, R.id.tv_down, R.id.tv_up}) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tv_mode).setVisibility(codec.hasModes() ? View.VISIBLE : View.GONE);
        Action action = (Action) getIntent().getSerializableExtra("action");
        picking = action != null;
        // An incoming action seeds the values only when its command equals this codec's order. An
        // action for another command still starts picking mode, but from all zeros.
        if (picking && codec.getOrder().equals(action.getCommand())) {
            values[1] = action.getValue1();
            values[2] = action.getValue2();
            values[3] = action.getValue3();
            values[4] = action.getValue4();
        }
    }

    @Override
    protected void onResume() {
        // The picked values are drawn before super.onResume. There, DeviceStatusActivity calls
        // showStatus, which returns early in picking mode, so the stored status never overwrites
        // what the user picked.
        if (picking) {
            showValues();
        }
        super.onResume();
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        if (picking) {
            return;
        }
        // A null status leaves the previous values in place, so the buttons go on working from the
        // last known (or zero) values while the text reads "unknown".
        if (status != null) {
            values[1] = status.getValue1();
            values[2] = status.getValue2();
            values[3] = status.getValue3();
            values[4] = status.getValue4();
        }
        statusView.setText(status == null ? getString(R.string.unknown) : codec.getStatusText(status));
    }

    private void showValues() {
        // A throwaway DeviceStatus carrying only values 1 to 4 lets the codec's status text be
        // reused for values that were never reported.
        DeviceStatus status = new DeviceStatus();
        status.setValue1(values[1]);
        status.setValue2(values[2]);
        status.setValue3(values[3]);
        status.setValue4(values[4]);
        statusView.setText(codec.getStatusText(status));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_power) {
            codec.togglePower(values);
        } else if (id == R.id.tv_mode) {
            codec.nextMode(values);
        } else if (id == R.id.tv_up || id == R.id.tv_down) {
            codec.step(values, id == R.id.tv_up ? 1 : -1);
        } else {
            // Clicks on other views are left to BaseControlActivity.onClick, which already ran
            // above, and change nothing here.
            return;
        }
        if (picking) {
            showValues();
        } else {
            onControlStart();
            // The whole set of values is sent, not only the one that changed. The shown text
            // updates only when the device reports back through onDeviceStatusChanged.
            control.acControl(userName, uid, deviceId, codec.getOrder(), values[1], values[2], values[3], values[4]);
        }
    }

    @Override
    public void onBarRightClick(View view) {
        // Outside picking mode the right bar button keeps its base-class behaviour.
        if (!picking) {
            super.onBarRightClick(view);
            return;
        }
        // The result Action carries this codec's order as its command, so reopening with it seeds
        // the values again (see onCreate).
        Action action = new Action(deviceId, codec.getOrder(), values[1], values[2], values[3], values[4], "");
        action.setUid(uid);
        Intent intent = new Intent();
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected View getStatusView() {
        return statusView;
    }
}
