/*
 * Shows a tips layout with two buttons, both handled by this activity's onClick. "Try" first opens
 * VoiceActivity, and either button then finishes this screen so that back never returns to it.
 */
package com.zenlavex.homemate.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * 语音控制的使用提示（首次进入主界面时显示一次）：可直接试用语音控制或关闭
 */
public class VoiceTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_tips);
        findViewById(R.id.btn_voice_try).setOnClickListener(this);
        findViewById(R.id.btn_voice_tips_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_voice_try) {
            startActivity(new Intent(this, VoiceActivity.class));
        }
        finish();
    }
}
