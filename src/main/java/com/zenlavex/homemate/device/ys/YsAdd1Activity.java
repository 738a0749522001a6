package com.zenlavex.homemate.device.ys;

import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * First step of adding a camera of the second camera make: the set-up guide for the device type
 * chosen ("deviceTypeName").
 */
public class YsAdd1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_add1);
        ((NavigationBar) findViewById(R.id.navigationBar)).setCenterTitleText(getIntent().getStringExtra("deviceTypeName"));
    }
}
