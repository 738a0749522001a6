package com.zenlavex.homemate.device.infrared;

import com.zenlavex.anxinzhineng.R;

/**
 * A set-top box remote of learned keys (type 32): power, mute, digits, menu, back, home and the
 * direction pad.
 */
public class STBControllerActivity extends IrPadActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_stb_controller;
    }
}
