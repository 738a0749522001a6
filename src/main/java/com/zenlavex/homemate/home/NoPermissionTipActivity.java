/*
 * Shows a blocking tip screen for one missing capability, named by the "permission" intent extra.
 * The WiFi-state value gets LAN tips and a button to location settings. The record-audio value
 * gets a permission error and a button to the app's permission settings. Both buttons close the
 * screen and the back key does nothing, so a button is the only way out.
 */
package com.zenlavex.homemate.home;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.StringUtil;

/**
 * @ClassName: NoPermissionTipActivity
 * @Description: 权限问题界面
 */

public class NoPermissionTipActivity extends BaseActivity {


    private Button btnToSet;
    private Button btnCancel;
    private TextView contentTip, titleTip;
    private String permission;//传进来的权限值，可能是WiFi状态或者录音权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio_permission_tip);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.tran), true);
        // May be null when the extra is absent; every later use checks for emptiness before
        // calling equals.
        permission = getIntent().getStringExtra("permission");
        initTitleBar();
    }

    private void initTitleBar() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnToSet = (Button) findViewById(R.id.btn_to_set);
        btnCancel.setOnClickListener(this);
        btnToSet.setOnClickListener(this);
        contentTip = (TextView) findViewById(R.id.tv_content_tip);
        titleTip = (TextView) findViewById(R.id.tv_title_tip);

        // Any other value, including null, leaves the button and text labels as the layout defines
        // them.
        if (!StringUtil.isEmpty(permission) && permission.equals(Manifest.permission
                .ACCESS_WIFI_STATE)) {
            btnCancel.setText(getResources().getString(R.string.know));
            btnToSet.setText(getResources().getString(R.string.colorful_music_set_wifi));
            titleTip.setText(getResources().getString(R.string.tips));
            contentTip.setText(getResources().getString(R.string.colorful_music_lan_tips));
        } else if (!StringUtil.isEmpty(permission) && permission.equals(Manifest
                .permission.RECORD_AUDIO)) {//录音权限
            btnCancel.setText(getResources().getString(R.string.cancel));
            btnToSet.setText(getResources().getString(R.string.to_set));
            titleTip.setText(getResources().getString(R.string.colorful_music_permission_error));
            // The tip's format string receives the app name.
            contentTip.setText(String.format(getResources().getString(R.string.colorful_music_permission_tips), getResources().getString(R.string.app_name)));
        }

    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * The super call runs first, so BaseActivity's own click handling still runs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_to_set) {
            if (!StringUtil.isEmpty(permission) && permission.equals(Manifest
                    .permission.ACCESS_WIFI_STATE)) {
                PermissionDialogUtil.openLocationSettings(this);
            } else if (!StringUtil.isEmpty(permission) && permission.equals(Manifest
                    .permission.RECORD_AUDIO)) {
                PermissionDialogUtil.openAppPermissionSettings(this);//跳到系统设置页面
            }
            // The screen finishes whether or not a settings page was opened, so an unknown
            // permission value just closes it.
            finish();
        } else if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }


}
