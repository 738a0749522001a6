/*
 * Shows a two-button update prompt built from UpdateInfo; tapping the right button passes the info
 * to AppUpdateManager.downloadOrInstallApk, which installs a verified cached APK or starts the
 * download service.
 */
package com.zenlavex.homemate.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;

public class UpdateDialog {

    public static void showUpdateDialog(final Activity activity, final UpdateInfo updateInfo) {
        final DialogFragmentTwoButton updateDialog = new DialogFragmentTwoButton();
        // A forced update has no title and no left button and cannot be dismissed; it falls back
        // to a stock message when the server content is empty.
        if (UpdateChecker.isForceUpdate(updateInfo)) {
            updateDialog.setContent(TextUtils.isEmpty(updateInfo.getContent())
                    ? activity.getString(R.string.about_update_force_content) : updateInfo.getContent());
            updateDialog.setCancelable(false);// 不允许取消
        } else {
            updateDialog.setTitle(activity.getString(R.string.about_update_tip));
            updateDialog.setContent(updateInfo.getContent());
            updateDialog.setLeftButtonText(activity.getString(R.string.about_update_not_now));
        }
        updateDialog.setRightButtonText(activity.getString(R.string.about_update_now));
        updateDialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {

            @Override
            public void onLeftButtonClick(View view) {
            }

            @Override
            public void onRightButtonClick(View view) {
                AppUpdateManager.getInstance(activity.getApplicationContext()).downloadOrInstallApk(updateInfo);
            }
        });
        try {
            // The show time is recorded only after show returns; if show throws, nothing is saved.
            updateDialog.show(activity.getFragmentManager(), "");
            // 记录更新时间
            UpdateInfoCache.saveUpdateTime(updateInfo);
            AppBackgroundTime.saveVersionTime(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().logException(e);
        }
    }
}
