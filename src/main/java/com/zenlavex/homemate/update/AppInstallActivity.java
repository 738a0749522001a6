/*
 * Installs a downloaded APK, first obtaining permission to install packages if the app lacks it.
 * The APK arrives as the appApkFile extra in onCreate or onNewIntent. If installs are allowed, the
 * file is installed at once; otherwise the runtime permission is requested with code 1, and if
 * that is refused, the unknown-sources settings screen is opened with code 2. The activity
 * finishes once the file is installed, or when the settings screen returns without permission.
 */
package com.zenlavex.homemate.update;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.File;

/**
 * 需要申请权限安装apk时启动的Activity，在这里申请apk安装权限
 */
public class    AppInstallActivity extends BaseActivity {
    /**
     * Holds the file from the latest intent so the permission and settings callbacks can install
     * it; a new intent replaces it.
     */
    private File apkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            apkFile = (File) intent.getSerializableExtra("appApkFile");
            // If the intent has no such extra, nothing happens and the activity stays open.
            if (apkFile != null) {
                if (AppUpdateManager.getInstance(mAppContext).canInstallPackages(mAppContext)) {
                    AppUpdateManager.getInstance(mAppContext).installApk(mAppContext, apkFile);
                    finish();
                } else {
                    DebugLog.getCommAlt().warn("当前没有权限请求安装apk，申请权限");
                    // Request code 1 links the answer to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty results array is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DebugLog.getCommAlt().info("允许请求安装apk，开始安装apk");
                AppUpdateManager.getInstance(mAppContext).installApk(mAppContext, apkFile);
                finish();
            } else {
                DebugLog.getCommAlt().warn("不允许请求安装apk");
                // Falls back to the system screen for allowing installs from unknown sources; its
                // return arrives in onActivityResult with code 2.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            DebugLog.getCommAlt().debug("resultCode:" + resultCode);
            // resultCode is only logged. Whether installs are now allowed is checked again
            // directly, and the activity finishes in both cases.
            if(AppUpdateManager.getInstance(mAppContext).canInstallPackages(mAppContext)) {
                DebugLog.getCommAlt().info("允许请求安装apk，开始安装apk");
                AppUpdateManager.getInstance(mAppContext).installApk(mAppContext, apkFile);
                finish();
            } else{
                finish();
            }

        }
    }



}
