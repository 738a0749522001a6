/*
 * Picks how a camera is added and passes the caller's extras on. Three views send their clicks to
 * onClick, which maps the tapped id to the next activity. It starts that activity with a copy of
 * the intent this page was opened with.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.danale.DanaleCameraTypeActivity;
import com.zenlavex.homemate.device.danale.DanaleMatchActivity;
import com.zenlavex.homemate.device.danale.DanaleWiredActivity;

/**
 * First page of adding a camera: connect it by Wi-Fi (DanaleMatchActivity), by cable
 * (DanaleWiredActivity), or pick another camera type (DanaleCameraTypeActivity). The opener's
 * extras go along.
 */
public class DanaleAddFirstLevelPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_add_first_level);
        findViewById(R.id.btn_wifi_connect).setOnClickListener(this);
        findViewById(R.id.btn_wired_connect).setOnClickListener(this);
        findViewById(R.id.tv_other_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first for every click, including ids not matched below.
        super.onClick(v);
        Class<?> next;
        switch (v.getId()) {
            case R.id.btn_wifi_connect:
                next = DanaleMatchActivity.class;
                break;
            case R.id.btn_wired_connect:
                next = DanaleWiredActivity.class;
                break;
            case R.id.tv_other_camera:
                next = DanaleCameraTypeActivity.class;
                break;
            default:
                // Any other view starts nothing.
                return;
        }
        // Copying getIntent keeps every extra the opener set; setClass then changes only the
        // target.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, next);
        startActivity(intent);
    }
}
