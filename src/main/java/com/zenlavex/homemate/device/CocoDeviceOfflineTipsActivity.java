package com.zenlavex.homemate.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * Why a Wi-Fi socket is offline and how to bring it back (power, Wi-Fi, re-adding it). The
 * button closes it.
 */
public class CocoDeviceOfflineTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coco_device_offline_tips);
        ((TextView) findViewById(R.id.tv_tips)).setText(R.string.coco_offline_tips);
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
