/*
 * Puts three buttons on the page, each labelled and tagged with one of the device type's RF codes,
 * and sends the tapped button's code as an "rf control" command. Only failed replies are reported,
 * as a toast.
 */
package com.zenlavex.homemate.device.rfhub;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * A device an RF hub drives (clothes horse, curtain, RF switch): three buttons that send its RF
 * codes. RF devices report no state back, so the page shows none.
 */
public class RfControlActivity extends BaseControlActivity implements ResultListener {
    private int[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_control);
        // deviceType comes from BaseControlActivity; type 52 gets the clothes-horse codes, and any
        // other type gets the curtain codes.
        codes = RfCodes.codes(deviceType);
        int[] labels = RfCodes.labels(deviceType);
        Button[] buttons = {(Button) findViewById(R.id.btn_rf_first), (Button) findViewById(R.id.btn_rf_second),
                (Button) findViewById(R.id.btn_rf_third)};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setText(labels[i]);
            // The tag carries the code, so onClick needs no lookup per button.
            buttons[i].setTag(codes[i]);
            buttons[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the three tagged buttons send; clicks on other views pass through super alone.
        if (v.getTag() instanceof Integer) {
            onControlStart();
            // The tapped code goes as the first value, and the remaining four values are 0.
            ControlCommand.sendCommand(userName, uid, deviceId, "rf control", (Integer) v.getTag(), 0, 0, 0, 0, this);
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Success is silent, since RF devices report no state to show.
        if (!event.isSuccess()) {
            ToastUtil.showErrorCode(event.getResult());
        }
    }
}
