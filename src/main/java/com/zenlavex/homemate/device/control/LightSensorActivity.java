/*
 * Shows a light sensor's last reported illuminance: DeviceStatusActivity passes the stored status
 * to showStatus on resume and on each of the device's reports, and showStatus writes it into one
 * text view.
 */
package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * A light sensor's page: the illuminance it last reported (value1, lux).
 */
public class LightSensorActivity extends DeviceStatusActivity {
    private TextView illuminanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_sensor);
        illuminanceView = (TextView) findViewById(R.id.tv_illuminance);
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        // With no stored status the text is left empty; otherwise value1 is shown unchanged with a
        // lux suffix, so 320 becomes "320 lux".
        illuminanceView.setText(status == null ? "" : status.getValue1() + " lux");
    }
}
