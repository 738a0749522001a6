/*
 * Picks one explanation text from the intent flags and shows it with the lock's address; the
 * finish button closes the page.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * The lock found while adding is bound already ("is_ble_binded", "familyId": to this family or
 * another) or must be reset first ("is_ble_should_reset"); "zigbee_mac" is its address.
 */
public class BleDeviceBindedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_binded);
        boolean binded = getIntent().getBooleanExtra("is_ble_binded", false);
        boolean shouldReset = getIntent().getBooleanExtra("is_ble_should_reset", false);
        String familyId = getIntent().getStringExtra("familyId");
        int tip;
        // The bound flag takes priority over the reset flag. A bound lock reads as own-family when
        // its familyId equals the current one; the comparison is null-safe, so two nulls also
        // match, and any other value means another family. An unbound lock with the reset flag set
        // asks for a reset, and with neither flag the general add-failure text shows.
        if (binded) {
            tip = TextUtils.equals(familyId, FamilyManager.getCurrentFamilyId()) ? R.string.ble_lock_binded_own_family
                    : R.string.ble_lock_binded_other_family;
        } else {
            tip = shouldReset ? R.string.ble_lock_should_reset : R.string.dialog_content_ble_lock_add_fail;
        }
        ((TextView) findViewById(R.id.tv_binded_tip)).setText(tip);
        ((TextView) findViewById(R.id.tv_device_mac)).setText(getIntent().getStringExtra("zigbee_mac"));
        findViewById(R.id.btnFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnFinish) {
            finish();
        }
    }
}
