/*
 * Shows a success message for a newly added device, named from the "device" intent extra, with the
 * theme's success icon above the text. Its single button finishes the tracked activities except
 * this one and MainActivity, opens the settings activity that DeviceDisplayUtil names for the
 * device, and closes this screen. Back presses do nothing, so the button is the only way on.
 */
package com.zenlavex.homemate.device.mixpad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

public class AddMixPadSuccessActivity extends BaseActivity {

    private TextView tipText;

    private Button addButton;

    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mixpad_success);
        tipText = (TextView) findViewById(R.id.tv_tip);
        addButton = (Button) findViewById(R.id.btn_to_setting);
        // The activity itself is the click listener; onClick below handles the button.
        addButton.setOnClickListener(this);

        device = (Device) getIntent().getSerializableExtra("device");
        DebugLog.getCommAlt().debug(device);
        // Without the extra the screen closes at once.
        if (device != null) {
            tipText.setText(String.format(getString(R.string.add_success), device.getDeviceName()));
            Drawable drawable = ThemeManager.getInstance().getSuccessIcon(this.mContext);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipText.setCompoundDrawables(null, drawable, null, null);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The other tracked activities are finished before the settings screen starts, leaving
        // only this screen and MainActivity from the old stack.
        ActivityStack.getInstance().finishActivitiesExcept(AddMixPadSuccessActivity.class.getName(), MainActivity.class.getName());
        String clsName = DeviceDisplayUtil.getSettingActivityName(device);
        Intent intent = new Intent();
        intent.putExtra("device", device);
        // The target is chosen by class name from DeviceDisplayUtil, and the device is passed
        // along as the same "device" extra.
        intent.setClassName(this, clsName);
        startActivity(intent);
        finish();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }
}
