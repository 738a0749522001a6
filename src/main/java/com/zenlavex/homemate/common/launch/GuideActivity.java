/*
 * Shows the guide layout, and a tap on its start button opens LoginActivity with "login_entry" and
 * "toMainSource" both set to this class's simple name. The guide then finishes, so Back from login
 * does not return to it.
 */
package com.zenlavex.homemate.common.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.user.LoginActivity;

/**
 * 引导页：介绍后进入登录页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The activity itself is registered as the listener, so the tap arrives in onClick below.
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_entry", getClass().getSimpleName());
            intent.putExtra("toMainSource", getClass().getSimpleName());
            startActivity(intent);
            finish();
        }
    }
}
