/*
 * Polls hub upgrade state until no hub is still upgrading, with a five-minute limit. startCheck
 * clears pending messages, arms the deadline message (what 2), and runs a check now or in 10
 * seconds (what 1). The checker's result then either schedules another check, or reports to the
 * listener and calls stop. The deadline reports 322 and stops. isChecking only tells whether the
 * deadline is still queued, and that is what lets failed checks be retried.
 */
package com.zenlavex.homemate.model.gateway.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.NetUtils;

import java.util.List;

/**
 * 检查Hub升级管理类
 */
public class HubUpgradeManager {

    private Context context;
    private HubUpgradeChecker checker;
    private HubUpgradeCallback listener;
    /**
     * Main-looper handler: what 1 runs a check, and what 2 is the five-minute deadline.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    checkUpgradeNow();
                    break;
                case 2:
                    // The deadline reports 322 and ends checking, also when a check is queued.
                    if (handler.hasMessages(1)) {
                        DebugLog.getCommAlt().warn("Checking hub upgrade...");
                    }
                    //5分钟内没检查到升级状态，则检查超时
                    notifyResult(null, 322);
                    stop();
                    break;
            }
        }
    };

    public HubUpgradeManager(Context context) {
        this.context = context;
        checker = new HubUpgradeChecker(context) {
            @Override
            protected void onUpgradeResult(List<HubUpgradeState> hubUpgradeStates, int result) {
                super.onUpgradeResult(hubUpgradeStates, result);
                if (result == 0) {
                    boolean unfinishedUpgrade = false;
                    for (HubUpgradeState upgradeState : hubUpgradeStates) {
                        // Status 0 counts as still upgrading. Any such hub causes another check 10
                        // seconds later, until the deadline.
                        if (upgradeState.upgradeStatus == 0) {
                            unfinishedUpgrade = true;
                            break;
                        }
                    }
                    if (unfinishedUpgrade) {
                        scheduleCheck();
                    } else { //没有upgradeStatus为0的hub，检查结束
                        // Example: states with statuses 1 and 2 contain no 0, so the list is
                        // reported as complete and polling ends.
                        notifyResult(hubUpgradeStates, result);
                        stop();
                    }
                } else {
                    //响应失败，且无网则返回无网络
                    if (!NetUtils.isNetworkAvailable(mContext)) {
                        notifyResult(null, 319);
                        stop();
                    } else {
                        // A failure while the deadline is pending is retried. Otherwise the
                        // failure is reported and checking stops.
                        if (!isChecking()) {
                            notifyResult(null, result);
                            stop();
                        } else {
                            //还在检查中，10秒后重新检查
                            scheduleCheck();
                        }
                    }
                }
            }

        };
    }

    private void scheduleCheck() {
        // Removing first keeps at most one queued check, so repeated results never stack up polls.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000L);
    }

    /**
     * 开始检查升级状态
     *
     * @param checkNow true时立即检查，否则10秒后检查
     */
    public void startCheck(String familyId, boolean checkNow) {
        // Input and network errors are reported at once and nothing is scheduled; a check already
        // running is left as it is.
        if (TextUtils.isEmpty(familyId)) {
            notifyResult(null, 1);
        } else if (!NetUtils.isNetworkAvailable(context)) {
            notifyResult(null, 319);
        } else {
            // Clears any earlier deadline and check, so calling again restarts the five-minute
            // window.
            handler.removeCallbacksAndMessages(null);
            //5分钟内如果没检查到升级完成，则停止检查
            handler.sendEmptyMessageDelayed(2, 300000L);
            if (checkNow) {
                checkUpgradeNow();
            } else {
                scheduleCheck();
            }
        }
    }

    private void checkUpgradeNow() {
        // Each check uses the family that is current when it runs, not the id passed to
        // startCheck.
        checker.checkUpgrade(FamilyManager.getCurrentFamilyId());
    }

    /**
     * 停止检查升级
     */
    public void stop() {
        // Cancels the checker, then removes both the deadline and any queued check, so isChecking
        // returns false afterward.
        if (checker != null) {
            checker.cancelCheck();
        }
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isChecking() {
        return handler.hasMessages(2);
    }

    private void notifyResult(List<HubUpgradeState> hubUpgradeStates, int result) {
        if (listener != null) {
            // Result 0 goes to onUpgradeComplete with the states, and any other code goes to
            // onUpgradeFail; with no listener set, the result is dropped.
            if (result == 0) {
                listener.onUpgradeComplete(hubUpgradeStates);
            } else {
                listener.onUpgradeFail(result);
            }
        }
    }

    public void setListener(HubUpgradeCallback listener) {
        this.listener = listener;
    }

}
