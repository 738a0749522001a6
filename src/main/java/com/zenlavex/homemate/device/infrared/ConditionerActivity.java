package com.zenlavex.homemate.device.infrared;

import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrButton;

/**
 * An air-conditioner remote of learned keys (type 5): power, mode, temperature up and down, fan.
 */
public class ConditionerActivity extends IrPadActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_conditioner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys of this remote (their ids are their orders).
        IrButton[] keys = {(IrButton) findViewById(R.id.irAcPower), (IrButton) findViewById(R.id.irAcMode),
                (IrButton) findViewById(R.id.irAcTempUp), (IrButton) findViewById(R.id.irAcTempDown),
                (IrButton) findViewById(R.id.irAcWind)};
        for (IrButton key : keys) {
            key.setText(key.getOrder().substring(4));
        }
    }
}
