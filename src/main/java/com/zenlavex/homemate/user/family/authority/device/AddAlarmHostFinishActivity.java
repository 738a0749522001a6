package com.zenlavex.homemate.user.family.authority.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * The last page of adding an alarm host: it is ready. The button returns to the main page.
 */
public class AddAlarmHostFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm_host_finish);
        ((TextView) findViewById(R.id.tv_tips)).setText(R.string.alarm_host_add_finish);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_finish) {
            startMainActivity();
            finish();
        }
    }
}
