package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * How to use the curtain page, shown once per curtain type ("type"): roller blinds and projection
 * screens get their own tip, the other curtains the general one. The button closes it.
 */
public class CurtainTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_tips);
        int type = getIntent().getIntExtra("type", 0);
        int tip;
        if (type == 0 || type == 2) {
            tip = R.string.curtain_tips_roller;
        } else if (type == 4) {
            tip = R.string.curtain_tips_screen;
        } else {
            tip = R.string.curtain_tips;
        }
        ((TextView) findViewById(R.id.tv_tips)).setText(tip);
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
