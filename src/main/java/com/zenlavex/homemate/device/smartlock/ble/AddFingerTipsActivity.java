/*
 * Shows fingerprint enrolling tips and starts enrolling when Next is tapped. The member id and the
 * fingerprint position come from the intent. The tap first makes sure the Bluetooth link to the
 * lock is up, connecting through connectWithCallback when it is not. It then sends an
 * AddCredentialRequest and, on success, moves to AddFingerActivity.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.AddCredentialRequest;
import com.zenlavex.homemate.ble.frame.DoorUserBindUtils;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * How to enrol a fingerprint; Next puts the lock into enrolling the member's ("authorizedId")
 * fingerprint slot ("ble_finger_pos") and opens the enrolling page.
 */
public class AddFingerTipsActivity extends BaseBleConnectActivity {
    private int authorizedId;
    private int fingerPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_tips);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // Both fall back to 0 when the extra is absent.
        authorizedId = getIntent().getIntExtra("authorizedId", 0);
        fingerPos = getIntent().getIntExtra("ble_finger_pos", 0);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_next) {
            return;
        }
        // Only onConnected is implemented, so nothing here runs when the connection fails.
        if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
            startEnrolling();
        } else {
            connectWithCallback(device.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                @Override
                public void onConnected() {
                    startEnrolling();
                }
            });
        }
    }

    private void startEnrolling() {
        showLoadProgress();
        AddCredentialRequest request = new AddCredentialRequest();
        // The listener is set before the request is sent, so the result has somewhere to go.
        request.setListener(new AddCredentialRequest.AddCredentialListener() {
            @Override
            public void onResult(int result, int memberId, long userId) {
                hideLoadProgress();
                if (result == 0) {
                    // Copies this page's intent, so AddFingerActivity gets the same "authorizedId"
                    // and "ble_finger_pos", plus the device.
                    Intent intent = new Intent(getIntent());
                    intent.putExtra("device", device);
                    ActivityJumper.jump(AddFingerTipsActivity.this, AddFingerActivity.class, intent);
                } else {
                    // A nonzero result is shown as a Bluetooth failure with that code.
                    ToastUtil.showFailType(FailType.BLE, result);
                }
            }
        });
        // The slot number is mapped to the request's field through
        // DoorUserBindUtils.getFingerprintField.
        request.addFingerprint(authorizedId, DoorUserBindUtils.getFingerprintField(fingerPos));
    }
}
