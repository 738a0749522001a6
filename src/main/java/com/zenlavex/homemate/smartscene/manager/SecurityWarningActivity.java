/*
 * Lets the user pick one of two warning modes for the security entry passed in the intent and
 * sends the choice with a SetSecurityWarningRequest. A click shows a progress dialog and sends the
 * mode. The request's result callback hides the dialog, then closes the page on result 0 or shows
 * the error code and stays open so the user can pick again.
 */
package com.zenlavex.homemate.smartscene.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.bo.WarningMember;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.SetSecurityWarningRequest;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;

/**
 * How the user is warned when a lock is forced ("security": secType 107 with the lock's deviceId):
 * in the app only, or by a phone call too.
 */
public class SecurityWarningActivity extends BaseActivity {
    private Security security;
    private SetSecurityWarningRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_warning);
        // Read once from the "security" extra; onClick later needs its device id, so the activity
        // expects this extra to be set.
        security = (Security) getIntent().getSerializableExtra("security");
        TextView appOnly = (TextView) findViewById(R.id.tv_warning_app);
        TextView appAndPhone = (TextView) findViewById(R.id.tv_warning_app_phone);
        appOnly.setText(R.string.security_warning_setting_app);
        appAndPhone.setText(R.string.security_warning_setting_app_phone);
        // Both rows share the activity's onClick, which tells them apart by view id.
        appOnly.setOnClickListener(this);
        appAndPhone.setOnClickListener(this);
        request = new SetSecurityWarningRequest(mAppContext) {
            @Override
            public void onSecurityWarningResult(long serial, int result, String secWarningId) {
                dismissDialog();
                if (result == 0) {
                    finish();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 1 for the app-and-phone row; any other clicked view, including the app-only row, sends
        // 0.
        int warningType = v.getId() == R.id.tv_warning_app_phone ? 1 : 0;
        showDialog();
        // The three member lists are sent empty, so only the mode and device id carry a choice.
        request.setSecurityWarning(userId, security.getDeviceId(), warningType, new ArrayList<WarningMember>(),
                new ArrayList<WarningMember>(), new ArrayList<WarningMember>());
    }

    @Override
    protected void onDestroy() {
        // Result handling is stopped before super.onDestroy(), so a late answer is not handed to
        // this activity.
        request.stopProcessResult();
        super.onDestroy();
    }
}
