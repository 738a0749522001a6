package com.zenlavex.homemate.user.family.join.exist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.user.family.FamilyQrScanHandler;

/**
 * Joins an existing family by scanning the QR code its members show (FamilyQrCodeActivity); the
 * scanned text goes to FamilyQrScanHandler, which looks the family up and opens its join screen.
 */
public class FamilyJoinExistActivity extends BaseActivity {
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_join_exist);
        findViewById(R.id.btn_scan_family).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_family) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            new FamilyQrScanHandler(this).handleResult(null, data.getStringExtra("SCAN_RESULT"));
        }
    }
}
