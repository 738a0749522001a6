/*
 * Shows the new-version intro page, and its enter button opens LoginActivity with only
 * "toMainSource" set to this class's simple name. Unlike GuideActivity, it sends no "login_entry"
 * extra. The page then finishes, so it leaves the back stack.
 */
package com.zenlavex.homemate.common.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.user.LoginActivity;

/**
 * 新版本功能介绍页：看完后进入登录页
 */
public class GuidePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.btn_guide_page_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_page_enter) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("toMainSource", getClass().getSimpleName());
            startActivity(intent);
            finish();
        }
    }
}
