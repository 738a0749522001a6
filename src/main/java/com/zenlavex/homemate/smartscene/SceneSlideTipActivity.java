package com.zenlavex.homemate.smartscene;

import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * The one-time guide over the scene list: swipe a scene to edit it or set its timing. A tap
 * anywhere closes it.
 */
public class SceneSlideTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_slide_tip);
        findViewById(R.id.tv_scene_slide_tip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
