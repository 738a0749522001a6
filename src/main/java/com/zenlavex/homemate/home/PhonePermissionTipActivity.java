/*
 * Shows the phone permission notice with the app name filled into its format string, and blocks
 * the back key. Only a click on the ll_btns view closes it, after setting result code 1 for the
 * caller.
 */
package com.zenlavex.homemate.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.util.StatusBarHelper;

/**
 * @ClassName: PhonePermissionTipActivity
 * @Description: 电话权限问题页面
 */

public class PhonePermissionTipActivity extends BaseActivity {


    private TextView userLicenseTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_permission_tip);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.tran), true);
        userLicenseTip = (TextView) findViewById(R.id.tv_userLicense_tip);
        String app_name = getResources().getString(R.string.app_name);
        String phone_permission_content = getResources().getString(R.string.phone_permission_content);
        String format = String.format(phone_permission_content, app_name);
        userLicenseTip.setText(format);
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on other views are ignored, so the screen stays open until this one is pressed.
        if (v.getId() == R.id.ll_btns) {
            setResult(1);
            finish();
        }
    }

}
