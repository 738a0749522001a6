/*
 * Offers two next steps after a lock is added, both carrying the device.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.util.ActivityJumper;

/**
 * The lock was added ("device" extra): go on to pair it with an alarm hub, or finish at the lock's
 * page.
 */
public class BleLockAddResultActivity extends BaseActivity {
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_lock_add_result);
        device = (Device) getIntent().getSerializableExtra("device");
        findViewById(R.id.btn_connect_hub).setOnClickListener(this);
        findViewById(R.id.btnFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_connect_hub) {
            // A plain jump, so back returns to this page.
            ActivityJumper.jump(this, AddAlarmGateWayActivity.class, device);
        } else if (v.getId() == R.id.btnFinish) {
            // This page closes. If SmartLockActivity is already open, its onNewIntent swaps in a
            // new status fragment for this device.
            ActivityJumper.jumpAndFinish(this, SmartLockActivity.class, device);
        }
    }
}
