/*
 * Base screen for IR remote-control activities. On creation it reads a serialized Device from the
 * intent extra "device" and copies its id and uid into fields. Subclasses call showLearnTips or
 * showEditTips to retitle the navigation bar and reveal a tip view. When a refresh event reports
 * the "deviceIr" table as loaded, every button held in irButtons is refreshed.
 */
package com.zenlavex.homemate.device.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.view.custom.IrButton;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class BaseIrActivity extends BaseActivity {

    /**
     * Stays null when the intent has no "device" extra; deviceId and uid then also stay null.
     */
    protected Device device;
    protected String deviceId;
    protected String uid;
    /**
     * Subclasses add their buttons here so a "deviceIr" table refresh can redraw them all at once.
     */
    protected List<IrButton> irButtons = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the device fields are set before subclasses continue their
        // own onCreate.
        loadDeviceFromIntent();

    }

    /**
     * 显示tip，提示用户如何学习
     */
    protected void showLearnTips() {
        NavigationBar titleView = (NavigationBar) findViewById(R.id.nbTitle);
        TextView tipsLayout = (TextView) findViewById(R.id.ir_learn_tips);

        // findViewById returns null when the current layout lacks the id, so each view is checked
        // before use.
        if (titleView != null) {
            titleView.setCenterTitleText(getString(R.string.device_ir_learn_title));
            // The right-hand text is cleared, leaving only the new centre title in the bar.
            titleView.setRightText("");
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示tip，提示用户如何编辑按键
     */
    protected void showEditTips() {
        NavigationBar titleView = (NavigationBar) findViewById(R.id.nbTitle);
        LinearLayout tipsLayout = (LinearLayout) findViewById(R.id.ir_edit_tips);

        if (titleView != null) {
            titleView.setCenterTitleText(getString(R.string.device_set_self_remote_edit_key));
            titleView.setRightText("");
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadDeviceFromIntent() {
        Intent intent = getIntent();
        device = (Device) intent.getSerializableExtra("device");
        if (device != null) {
            deviceId = device.getDeviceId();
            uid = device.getUid();
        }
    }



    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // Only a load of the "deviceIr" table triggers a redraw; other table loads leave the
        // buttons as they are.
        if (isLoadedTables(event, "deviceIr")) {
            refreshIrButtons();
        }
    }

    private void refreshIrButtons() {
        if (irButtons != null && !irButtons.isEmpty()) {
            for (IrButton button : irButtons) {
                button.refresh();
            }
        }

    }
}
