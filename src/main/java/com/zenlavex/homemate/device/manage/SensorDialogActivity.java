package com.zenlavex.homemate.device.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * A pushed sensor or security message ("infoPushMsg") as a dialog over the app: the device, its
 * room and the text. The button closes it.
 */
public class SensorDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_dialog);
        InfoPushMsg msg = (InfoPushMsg) getIntent().getSerializableExtra("infoPushMsg");
        if (msg != null) {
            String title = msg.getRoomName() == null ? msg.getDeviceName() : msg.getRoomName() + " " + msg.getDeviceName();
            ((TextView) findViewById(R.id.tv_title)).setText(title);
            ((TextView) findViewById(R.id.tv_content)).setText(msg.getText());
        }
        findViewById(R.id.btn_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_know) {
            finish();
        }
    }
}
