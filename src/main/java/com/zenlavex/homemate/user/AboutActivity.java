/*
 * Shows the installed version name and runs a manual update check on request. A click first checks
 * the network. It then shows a progress dialog, registers this activity with the shared
 * AppUpdateManager and asks for upgrade info. The answer arrives in onUpdateResult, which closes
 * the dialog and then shows the update dialog, a "latest version" toast or an error code. The
 * listener is removed in onDestroy.
 */
package com.zenlavex.homemate.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.update.AppUpdateManager;
import com.zenlavex.homemate.update.UpdateChecker;
import com.zenlavex.homemate.update.UpdateDialog;
import com.zenlavex.homemate.update.UpdateInfo;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 关于：显示版本号，手动检查新版本（有新版本时弹出升级对话框）
 */
public class AboutActivity extends BaseActivity implements AppUpdateManager.UpdateListener {

    /**
     * Obtained through getInstance with the application context, so it can outlive this activity.
     * That is why the listener must be removed in onDestroy.
     */
    private AppUpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_version)).setText(
                String.format(getString(R.string.about_version), AppUtils.getVersionName(mAppContext)));
        findViewById(R.id.btn_about_check_update).setOnClickListener(this);
        updateManager = AppUpdateManager.getInstance(mAppContext);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_about_check_update) {
            // Without a network, no dialog is shown and no request is made. Only error toast 319
            // appears.
            if (!NetUtils.isNetworkAvailable(mAppContext)) {
                ToastUtil.showErrorCode(319);
                return;
            }
            showDialog();
            // The listener is added right before the request so the result of this request reaches
            // onUpdateResult.
            updateManager.addUpdateListener(this);
            updateManager.requestUpgradeInfo();
        }
    }

    @Override
    public void onUpdateResult(int resultCode, UpdateInfo updateInfo) {
        // The dialog is closed before the finishing check, so a result that arrives during
        // teardown still removes it.
        dismissDialog();
        if (isFinishingOrDestroyed()) {
            return;
        }
        // An available update wins over resultCode. Only when none is offered do codes 0 and 506
        // count as "already latest". Any other code is shown as an error.
        if (UpdateChecker.isUpdateAvailable(mAppContext, updateInfo)) {
            UpdateDialog.showUpdateDialog(this, updateInfo);
        } else if (resultCode == 0 || resultCode == 506) {
            ToastUtil.showToastResId(R.string.about_latest_version);
        } else {
            ToastUtil.showErrorCode(resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the long-lived manager from calling back into a destroyed activity.
        updateManager.removeUpdateListener(this);
        super.onDestroy();
    }
}
