/*
 * Pop-up that lets the user pick what a colorful light should do in a linked action: turn on, turn
 * off, toggle, or a color setting. onCreate reads the device, action and link type from the
 * intent, loads the device's stored status and falls back to a default action when none was
 * passed, then highlights the option that matches the action's command. Picking on, off or toggle
 * writes the command and returns the action at once. Picking color control opens
 * ColorfulLightActionActivity for a result and returns whatever action it gives back.
 */
package com.zenlavex.homemate.device.light.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 调色灯动作弹框页
 */

public class ColorfulPopActionActivity extends BaseActivity {

    private Device device;
    private Action action;
    private TextView openText;
    private TextView closeText;
    private TextView toggleText;
    private TextView themeText;
    private TextView dismissText;
    private View emptyView;

    /**
     * Highlight color for the chosen option; normalColor is used for the others.
     */
    private int selectedColor;

    private int normalColor;

    //  联动类型
    private int bindActionType;
    private DeviceStatus deviceStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorful_pop_action);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.tran), true);
        String topicColor = AppSettingUtil.getTopicColor();
        if (!StringUtil.isEmpty(topicColor)) {
            // Color.parseColor throws IllegalArgumentException when the stored theme color is not
            // a valid color string.
            selectedColor = Color.parseColor(topicColor);
        } else {
            selectedColor = ContextCompat.getColor(mContext, R.color.green);
        }
        normalColor = ContextCompat.getColor(mContext, R.color.black);

        //  获取设备，动作，设备联动类型
        device = (Device) getIntent().getSerializableExtra("device");
        action = (Action) getIntent().getSerializableExtra("action");
        bindActionType = getIntent().getIntExtra("bindActionType", 0);

        initViews();
        loadAction();
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.top_to_bottom_out2);
    }

    @Override
    protected boolean userDefaultStatusBar() {    // 用户是否使用默认的状态栏
        return false;
    }

    private void initViews() {
        openText = (TextView) findViewById(R.id.tv_open);
        closeText = (TextView) findViewById(R.id.tv_close);
        toggleText = (TextView) findViewById(R.id.tv_toggle);
        themeText = (TextView) findViewById(R.id.tv_open_color_control);
        dismissText = (TextView) findViewById(R.id.tv_dismiss);
        emptyView = findViewById(R.id.emptyView);

        emptyView.setOnClickListener(this);
        dismissText.setOnClickListener(this);
        openText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        toggleText.setOnClickListener(this);
        themeText.setOnClickListener(this);
    }

    public void loadAction() {
        if (device != null) {
            // The status is read only to build a default action; an action passed in the intent is
            // kept as it is.
            deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
        }
        if (action == null) {
            action = SecurityDeviceUtil.getDefaultAction(device, deviceStatus, bindActionType);
        }
        // The action always takes the device's uid, whether it came from the intent or was built
        // as a default.
        action.setUid(device.getUid());
        updateTextColors(action.getCommand());
    }

    //  设置选中项的选项文本颜色
    private void updateTextColors(String command) {
        // Exactly one option is highlighted: "off" picks close, "on" picks open, "toggle" picks
        // toggle, and any other text, such as "theme control" from a click, picks color control. A
        // null command leaves all colors as they are.
        if (command != null) {
            if (command.equals("off")) {  // 显示关闭
                openText.setTextColor(normalColor);
                toggleText.setTextColor(normalColor);
                themeText.setTextColor(normalColor);
                closeText.setTextColor(selectedColor);
            } else if (command.equals("on")) {    // 显示开启
                closeText.setTextColor(normalColor);
                toggleText.setTextColor(normalColor);
                themeText.setTextColor(normalColor);
                openText.setTextColor(selectedColor);
            } else if (command.equals("toggle")) {    // 显示切换
                closeText.setTextColor(normalColor);
                openText.setTextColor(normalColor);
                themeText.setTextColor(normalColor);
                toggleText.setTextColor(selectedColor);
            } else {    // 显示调色控制
                closeText.setTextColor(normalColor);
                openText.setTextColor(normalColor);
                toggleText.setTextColor(normalColor);
                themeText.setTextColor(selectedColor);
            }
        }
    }

    private void returnResult() {
        // The display name is derived from the final command and values, so it must be set after
        // them and just before the action is returned.
        String keyName = DeviceDisplayUtil.getActionName(mContext, action);
        action.setKeyName(keyName);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("action", action);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finishWithAnimation();
    }

    private void openColorControl() {
        Intent intent = new Intent();
        intent.setClass(mContext, ColorfulLightActionActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("action", action);
        intent.putExtra("is_action", true);
        // The color control screen gets the current action so that it starts from the existing
        // settings; its result arrives in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyView:
            case R.id.tv_dismiss:
                finishWithAnimation();
                break;
            case R.id.tv_close:
                // Off stores value1 1 and on stores value1 0; toggle leaves value1 unchanged.
                action.setCommand("off");
                action.setValue1(1);
                updateTextColors("off");
                returnResult();
                break;
            case R.id.tv_open:
                action.setCommand("on");
                action.setValue1(0);
                updateTextColors("on");
                returnResult();
                break;
            case R.id.tv_open_color_control:
                // Highlights color control at once, before the control screen has returned.
                updateTextColors("theme control");
                openColorControl();
                break;
            case R.id.tv_toggle:
                action.setCommand("toggle");
                updateTextColors("toggle");
                returnResult();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is not checked because only the color control screen is started for a
        // result.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            action = (Action) intent.getSerializableExtra("action");
        }
        // Runs on cancel as well, so leaving the control screen still closes the pop-up and
        // returns the action it started with.
        returnResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the transition for the destroy step; finishWithAnimation sets its own slide
        // animation when finishing.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }
}
