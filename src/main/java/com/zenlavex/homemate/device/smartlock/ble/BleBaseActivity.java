/*
 * Minimal abstract base for lock pages that need the device extra and a Bluetooth connection
 * check. It reads device in onCreate and closes the page on resume if it is missing. A result with
 * request code 1 and RESULT_OK calls onBluetoothConnected when UartManager reports a connection;
 * otherwise it only logs.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.lock.BleConnectEvent;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.uart.UartManager;

public abstract class BleBaseActivity extends BaseActivity {
    protected Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getIntent().getSerializableExtra("device");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (device == null) {
            DebugLog.getInstance().error("该页面device不允许为空");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (UartManager.getInstance().isConnected()) {
                    onBluetoothConnected();
                } else {
                    DebugLog.getInstance().info("蓝牙未连接");
                }
            }
        }
    }

    /**
     * 蓝牙连接成功回调
     */
    protected void onBluetoothConnected() {
    }

    /**
     * Empty handler; subclasses override it to react to BleConnectEvent.
     */
    public void onEventMainThread(BleConnectEvent event) {
    }
}
