package com.zenlavex.homemate.common;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.MultiplePermissionsReport;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.permission.LocationHelper;
import com.zenlavex.homemate.common.permission.PermissionResultListener;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.custom.progress.CustomizecProgress;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: the current session (user, family), the progress dialogs, the
 * navigation bar hooks, table-change refreshes (ViewEvent) and the location permission requester.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, PermissionResultListener {
    /**
     * showDialog waits this long before showing, so answers that come quicker show no dialog.
     */
    private static final long DIALOG_DELAY_MS = 500;
    private static final String PROGRESS_TAG = "progress_dialog";
    /**
     * Named, not referenced, so this base does not need the screens built on it.
     */
    private static final String MAIN_ACTIVITY = "com.zenlavex.homemate.common.main.MainActivity";
    private static final String LOGIN_ACTIVITY = "com.zenlavex.homemate.user.LoginActivity";

    protected Context mContext;
    protected Context mAppContext;
    protected String userId;
    protected String familyId;
    protected String userName;
    protected String fontColor;
    /**
     * The phone's language code (LanguageUtil.getLanguage), read when the screen is created.
     */
    protected String language;
    protected boolean isOverseasVersion;
    protected boolean isResumed;
    protected LocationHelper mHMPermissionRequester;

    private final Handler dialogHandler = new Handler(Looper.getMainLooper());
    private ProgressDialogFragment progressDialog;
    private CustomizecProgress customizecProgress;
    private Runnable pendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAppContext = getApplicationContext();
        loadSession();
        fontColor = AppSettingUtil.getFontColor();
        language = LanguageUtil.getLanguage(this);
        isOverseasVersion = !LanguageUtil.isChineseOrTaiwan();
        mHMPermissionRequester = new LocationHelper(this);
        mHMPermissionRequester.setPermissionListener(this);
        registerEvent(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (userDefaultStatusBar()) {
            StatusBarHelper.setDefaultStatusBarColor(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The user or family may have changed (switch family, re-login) while this screen was
        // in the background.
        loadSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        dialogHandler.removeCallbacksAndMessages(null);
        cancelProgressDialog();
        unregisterEvent(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHMPermissionRequester != null) {
            mHMPermissionRequester.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadSession() {
        userId = UserPrefs.getCurrentUserId(mAppContext);
        userName = UserPrefs.getLastLoginUserName(mAppContext);
        familyId = FamilyManager.getCurrentFamilyId();
    }

    /**
     * Whether this screen takes the app's default status bar colour. Screens with their own status
     * bar return false.
     */
    protected boolean userDefaultStatusBar() {
        return true;
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Left button of the NavigationBar: closes the screen.
     */
    public void onBarLeftClick(View v) {
        finish();
    }

    /**
     * Right button of the NavigationBar.
     */
    public void onBarRightClick(View v) {
    }

    // ------------------------------------------------------------------ table changes

    public void registerEvent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterEvent(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void onEventMainThread(ViewEvent event) {
        onRefresh(event);
    }

    /**
     * Called on the main thread when local tables changed (see ViewEvent).
     */
    protected void onRefresh(ViewEvent event) {
    }

    /**
     * True when the event names one of the given tables.
     */
    protected boolean isLoadedTables(ViewEvent event, String... tableNames) {
        if (event == null || event.tableNames == null) {
            return false;
        }
        List<String> changed = event.tableNames;
        for (String tableName : tableNames) {
            if (changed.contains(tableName)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ progress dialogs

    /**
     * Shows the progress dialog unless dismissDialog comes first (within DIALOG_DELAY_MS).
     */
    public void showDialog() {
        showDialog(null, null);
    }

    public void showDialog(final ProgressDialogFragment.OnCancelClickListener listener, final String content) {
        cancelPendingDialog();
        pendingDialog = new Runnable() {
            @Override
            public void run() {
                pendingDialog = null;
                showProgressFragment(listener, content, true);
            }
        };
        dialogHandler.postDelayed(pendingDialog, DIALOG_DELAY_MS);
    }

    public void showDialogNow() {
        showDialogNow(null, null);
    }

    public void showDialogNow(ProgressDialogFragment.OnCancelClickListener listener) {
        showDialogNow(listener, null);
    }

    public void showDialogNow(ProgressDialogFragment.OnCancelClickListener listener, String content) {
        cancelPendingDialog();
        showProgressFragment(listener, content, true);
    }

    /**
     * Like showDialogNow, but the back key does not close the dialog.
     */
    public void showDialogNoBack(ProgressDialogFragment.OnCancelClickListener listener, String content) {
        cancelPendingDialog();
        showProgressFragment(listener, content, false);
    }

    public void dismissDialog() {
        cancelPendingDialog();
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                DebugLog.getCommAlt().errorTrace(e);
            }
            progressDialog = null;
        }
    }

    private void cancelPendingDialog() {
        if (pendingDialog != null) {
            dialogHandler.removeCallbacks(pendingDialog);
            pendingDialog = null;
        }
    }

    private void showProgressFragment(ProgressDialogFragment.OnCancelClickListener listener, String content,
                                      boolean cancelable) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        // Showing from the add until dismissDialog or the user's close (an add is committed
        // asynchronously, so isAdded() is still false right after it).
        boolean showing = progressDialog != null;
        if (!showing) {
            progressDialog = new ProgressDialogFragment();
        }
        final ProgressDialogFragment shown = progressDialog;
        final ProgressDialogFragment.OnCancelClickListener given = listener;
        listener = new ProgressDialogFragment.OnCancelClickListener() {
            @Override
            public void onCancelClick(View v) {
                if (progressDialog == shown) {
                    progressDialog = null;
                }
                if (given != null) {
                    given.onCancelClick(v);
                } else {
                    onCancelDialog();
                }
            }
        };
        progressDialog.setContent(content);
        progressDialog.setOnCancelClickListener(listener);
        progressDialog.setCancelable(cancelable);
        if (!showing) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().add(progressDialog, PROGRESS_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Called when the user closes a progress dialog shown without a cancel listener.
     */
    protected void onCancelDialog() {
        dismissDialog();
    }

    /**
     * Shows the loading dialog with a close button; closing it calls callBack.
     */
    public void showProgressDialog(String message, boolean cancelable,
                                   CustomizecProgress.ProgressCloseCallBack callBack, boolean canceledOnTouchOutside) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (customizecProgress == null) {
            customizecProgress = new CustomizecProgress(this);
        }
        customizecProgress.show(message, cancelable, callBack, canceledOnTouchOutside);
    }

    public void cancelProgressDialog() {
        if (customizecProgress != null && customizecProgress.isShowing()) {
            customizecProgress.dismiss();
        }
    }

    /**
     * Asks the user to log in; confirming opens LoginActivity.
     */
    public void showLoginDialog() {
        final CustomizeDialog dialog = new CustomizeDialog(this);
        dialog.showTwoBtnCustomDialog(getString(R.string.login_now_title), getString(R.string.login), new OnBtnClickL[]{null,
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        startActivity(new Intent().setClassName(mContext, LOGIN_ACTIVITY));
                    }
                }});
    }

    /**
     * Returns to a running MainActivity, closing the screens above it.
     */
    protected void startMainActivity() {
        if (ActivityStack.getInstance().isActivityRunning(MAIN_ACTIVITY)) {
            Intent intent = new Intent().setClassName(this, MAIN_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    // ------------------------------------------------------------------ permissions

    /**
     * Result of mHMPermissionRequester (location). report is null when the user had chosen
     * "do not ask again".
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report, boolean fromSystemSetting) {
        DebugLog.getCommAlt().debug("report:" + report + ",fromSystemSetting:" + fromSystemSetting);
    }

    @Override
    public void OnPermissionDisable(String[] permissions) {
        DebugLog.getCommAlt().warn("location still off");
    }

    /**
     * Called by the permission listeners (LocationPermissionListener...) for each granted permission.
     */
    public void showPermissionGranted(String permission) {
        DebugLog.getCommAlt().info("granted:" + permission);
    }

    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        DebugLog.getCommAlt().warn("denied:" + permission + ",isPermanentlyDenied:" + isPermanentlyDenied);
    }
}
