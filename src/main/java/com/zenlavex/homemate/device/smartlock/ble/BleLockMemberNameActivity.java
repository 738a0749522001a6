/*
 * Collects a member name and adds that member to the lock over Bluetooth. Next trims and checks
 * the name, and connects first when the lock's Bluetooth link is down. It then sends a
 * BleAddUserRequest and, on success, opens BleLockMemberSetActivity for the new authorizedId and
 * closes itself.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.model.ble.BleAddUserRequest;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;

/**
 * Names a temporary member ("device", "type_to") and adds it to the lock, then opens its
 * credentials.
 */
public class BleLockMemberNameActivity extends BaseBleConnectActivity {
    private EditText nameEdit;
    /**
     * Taken from "type_to", 0 when absent, and passed on unchanged to the next page.
     */
    private int targetType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_lock_member_name);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        nameEdit = (EditText) findViewById(R.id.et_member_name);
        findViewById(R.id.btn_next).setOnClickListener(this);
        targetType = getIntent().getIntExtra("type_to", 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_next) {
            return;
        }
        // Final so the connect callback can use the same trimmed name; a name of only spaces
        // counts as empty.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.lock_member_name_empty));
        } else if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
            addUser(name);
        } else {
            // Only onConnected is implemented, so a failed connect leaves the page as it is, with
            // no user added.
            connectWithCallback(device.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                @Override
                public void onConnected() {
                    addUser(name);
                }
            });
        }
    }

    private void addUser(String name) {
        showLoadProgress();
        BleAddUserRequest request = new BleAddUserRequest();
        request.setCallback(new BleAddUserRequest.BleAddUserCallback() {
            @Override
            public void onSuccess(int authorizedId) {
                hideLoadProgress();
                Intent intent = new Intent();
                intent.putExtra("authorizedId", authorizedId);
                intent.putExtra("device", device);
                intent.putExtra("type_to", targetType);
                ActivityJumper.jump(BleLockMemberNameActivity.this, BleLockMemberSetActivity.class, intent);
                // Finishing here means back from the member page does not return to this form.
                finish();
            }

            @Override
            public void onFail(FailType type, int result) {
                hideLoadProgress();
                ToastUtil.showFailType(type, result);
            }
        });
        request.addUser(name, device.getExtAddr(), "", "");
    }
}
