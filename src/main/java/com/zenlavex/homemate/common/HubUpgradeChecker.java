/*
 * Checks, for an activity, whether a hub of the current family is part-way through an upgrade, and
 * if so opens HubUpdateActivity. checkHubUpgrade tests for family devices on a ThreadManager
 * worker, then posts message 1 to the handler. The handler creates the model-layer checker once
 * and starts its query. That checker's result callback cancels further checks and passes the
 * states to startHubUpdateIfUpgrading. stopUpgradeQuery cancels a query that has already been
 * created and does nothing before the first message.
 */
package com.zenlavex.homemate.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.hub.HubUpdateActivity;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.List;

/**
 * Description:协助检测主机升级
 * @see HubUpdateActivity
 * @see com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeChecker
 */
public class HubUpgradeChecker implements Handler.Callback {

    private BaseActivity activity;
    private Handler handler;
    private com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeChecker hubUpgradeQuery;

    public HubUpgradeChecker(BaseActivity activity) {
        this.activity = activity;
        // Handler(Callback) binds to the Looper of the thread that constructs this object, so
        // construction needs a thread with a Looper, and messages run on that thread.
        handler = new Handler(this);
    }

    public void checkHubUpgrade() {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                boolean hasFamilyDevices = FamilyManager.hasFamilyDevices(FamilyManager.getCurrentFamilyId());
                if (hasFamilyDevices) {
                    handler.sendEmptyMessage(1);
                } else {
                    DebugLog.getDefault().debug("没有主机，不需要检查主机升级状态");
                }
            }
        });
    }

    /**
     * Acts only on result 0 and only while the activity is still live. The first state with
     * upgradeStatus 0 launches the screen, carrying the whole state list inside a HubUpgradeEvent,
     * and the break keeps it to a single launch.
     */
    private void startHubUpdateIfUpgrading(List<HubUpgradeState> hubUpgradeStates, int result) {
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            if (result == 0) {
                for (HubUpgradeState hubUpgradeState : hubUpgradeStates) {
                    if (hubUpgradeState.upgradeStatus == 0){
                        DebugLog.getDefault().debug("Found hub upgrading..." + hubUpgradeState);
                        HubUpgradeEvent hubUpgrade = new HubUpgradeEvent(null, -1L, result, 0);
                        hubUpgrade.setHubUpgradeStates(hubUpgradeStates);
                        Intent intent = new Intent(activity, HubUpdateActivity.class);
                        intent.putExtra("hubUpgradeEvent", hubUpgrade);
                        activity.startActivity(intent);
                        break;
                    }
                }
            }
        } else {
            DebugLog.getDefault().warn(activity + " is null or destroyed.");
        }
    }

    public void stopUpgradeQuery() {
        if (hubUpgradeQuery != null) {
            hubUpgradeQuery.cancelCheck();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Created lazily and then reused, so repeated checks share one query object that
                // stopUpgradeQuery can cancel. This step needs a non-null activity for its
                // application context.
                if (hubUpgradeQuery == null) {
                    hubUpgradeQuery = new com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeChecker(activity.getApplicationContext()) {
                        @Override
                        protected void onUpgradeResult(List<HubUpgradeState> hubUpgrade, int result) {
                            super.onUpgradeResult(hubUpgrade, result);
                            cancelCheck();
                            DebugLog.getDefault().debug("hubUpgradeStates:" + hubUpgrade + ",result:" + result + ",mActivity:" + activity);
                            startHubUpdateIfUpgrading(hubUpgrade, result);
                        }
                    };
                }
                hubUpgradeQuery.checkUpgrade(FamilyManager.getCurrentFamilyId());
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which is empty in a
        // plain Handler.
        return false;
    }
}
