/*
 * Asks the server for the current family's unbound devices and shows a one-button tip dialog when
 * any come back, closing it when none do. Each query and dialog change is posted to a main-looper
 * handler, so the public methods can be called from any thread; a query's reply reaches the dialog
 * through showUnbindTip, which posts again. unbindDevices holds the last successful result, and
 * checkPendingDevices repeats the query only while that result was non-empty. release drops posted
 * work, cancels the query and closes the dialog.
 */
package com.zenlavex.homemate.device.unbind;

import android.os.Handler;
import android.os.Looper;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.DeviceUnbindQueryModel;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.ArrayList;

/**
 * 查询帐号下还未加入家庭的设备（cmd 66），有则提示用户添加；家庭没有设备时也提示添加设备。
 * 各方法可在任意线程调用，查询与提示都在主线程进行。
 */
public class UnbindChecker {

    private final BaseActivity activity;
    /**
     * Runs queries and dialog changes in order on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceUnbindQueryModel queryModel;
    private ArrayList<DeviceQueryUnbind> unbindDevices;
    private CustomizeDialog tipDialog;

    public UnbindChecker(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 显示或隐藏添加设备提示
     */
    public void showUnbindTip(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                } else if (!activity.isFinishingOrDestroyed() && (tipDialog == null || !tipDialog.isShowing())) {
                    tipDialog = new CustomizeDialog(activity);
                    tipDialog.showSingleKnowBtnDialog(activity.getString(R.string.device_unbind_tip));
                }
            }
        });
    }

    /**
     * 查询当前家庭未绑定的设备
     */
    public void checkUnbindDevices() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                query();
            }
        });
    }

    /**
     * 上次查询到未绑定设备时重新查询（如设备已在别处添加，提示随之消失）
     */
    public void checkPendingDevices() {
        if (!CollectionUtil.isEmpty(unbindDevices)) {
            checkUnbindDevices();
        }
    }

    private void query() {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        // Any earlier query is cancelled before a new one starts, so at most one is open at a
        // time.
        if (queryModel != null) {
            queryModel.cancel();
        }
        queryModel = new DeviceUnbindQueryModel(activity.getApplicationContext()) {
            @Override
            public void onDeviceUnbindListResult(ArrayList<DeviceQueryUnbind> unbinds, long serial, int result) {
                DebugLog.getCommAlt().debug("result:" + result + ",unbinds:" + unbinds);
                // A failed query leaves unbindDevices and the dialog as they were.
                if (result == 0) {
                    unbindDevices = unbinds;
                    showUnbindTip(!CollectionUtil.isEmpty(unbinds));
                }
            }
        };
        queryModel.queryUnbinds(activity.getApplicationContext(), false, FamilyManager.getCurrentFamilyId());
    }

    public void release() {
        // Posted runnables are removed first, so a queued query or tip cannot run after release.
        handler.removeCallbacksAndMessages(null);
        if (queryModel != null) {
            queryModel.cancel();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}
