/*
 * Shows a device's alarm messages by first asking a presenter whether the device has cloud
 * recording, then hosting one of two list fragments in R.id.container. onCreate builds a
 * SecondStageListener, wires the callbacks and sends the first query. onNewIntent always
 * re-queries; onResume re-queries only once the plain list reports loaded data. The cloud-state
 * callback picks the cloud list when the device's state is OPENED or when no state can be found,
 * and the plain list otherwise. switchFragment keeps one field per fragment type, hiding one and
 * adding or showing the other in a single transaction, and onAttachFragment refills those fields
 * from fragments the system attaches on its own.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.danale.secondstage.CloudStateCallback;
import com.zenlavex.homemate.device.danale.secondstage.SecondStageListener;
import com.zenlavex.homemate.device.danale.secondstage.SecondStagePresenter;
import com.zenlavex.homemate.device.danale.secondstage.UserCloudCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 大拿告警消息列表
 *
 */

public class DanaleAlarmMsgListActivity extends DanaleBaseActivity {

    private static final String TAG = DanaleAlarmMsgListActivity.class.getSimpleName();

    private UserCloudCallback userCloudCallback;

    private CloudStateCallback cloudStateCallback;

    private SecondStagePresenter presenter;

    /**
     * 普通版安防视频列表
     */
    private DanaleSecurityVideoListFragment securityVideoFragment;

    /**
     * 云版安防视频列表
     */
    private DanaleCloudSecurityVideoListFragment cloudVideoFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_danale_alarm_msg_list);
        // The device field is set by DanaleBaseActivity.onCreate from the intent, so it must
        // already be filled when super.onCreate returns here.
        presenter = new SecondStageListener(mContext);
        // Callbacks must exist before they are handed to the presenter below, otherwise the
        // presenter would be given null callbacks.
        initCallbacks();
        ((SecondStageListener) presenter).setDeviceId(device.getUid());
        ((SecondStageListener) presenter).setCloudStateCallback(cloudStateCallback);
        ((SecondStageListener) presenter).setUserCloudCallback(userCloudCallback);
        // The answer arrives asynchronously in cloudStateCallback, which decides which fragment to
        // show.
        requestAlarmMsgList(device.getUid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The device field is not reloaded from the new intent, so the query repeats for the same
        // uid as before.
        requestAlarmMsgList(device.getUid());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.getUiLog().info(TAG + " onResume() ");
        // When the plain list was never created, for example because the cloud list is showing,
        // this check is false and no new query is sent on resume.
        if (isSecurityVideoLoaded()) {
            requestAlarmMsgList(device.getUid());
        }
    }

    /**
     * 切换展示 安防视频列表-- or--云安防视频列表
     *
     * @param fragmentName
     */
    private void switchFragment(String fragmentName) {
        // A fragment is built only when none of that type exists yet; an existing one is shown
        // again by showFragment.
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        // DanaleBaseFragment.onCreate reads the device back from these arguments under the same
        // "device" key.
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        // Fragments are chosen by simple class name; a name that matches neither branch still
        // commits, but the transaction is empty.
        if (fragmentName.equals(DanaleSecurityVideoListFragment.class.getSimpleName())) {
            hideFragment(beginTransaction, cloudVideoFragment);
            if (securityVideoFragment == null) {
                securityVideoFragment = new DanaleSecurityVideoListFragment();
                securityVideoFragment.setArguments(args);
            }
            showFragment(beginTransaction, securityVideoFragment);
        } else if (fragmentName.equals(DanaleCloudSecurityVideoListFragment.class.getSimpleName())) {
            hideFragment(beginTransaction, securityVideoFragment);
            if (cloudVideoFragment == null) {
                cloudVideoFragment = new DanaleCloudSecurityVideoListFragment();
                cloudVideoFragment.setArguments(args);
            }
            showFragment(beginTransaction, cloudVideoFragment);
        }
        // The switch is triggered from an asynchronous callback, so it commits even if the
        // activity state was already saved; in that case the change can be lost on restore.
        beginTransaction.commitAllowingStateLoss();
        DebugLog.getUiLog().info(TAG + "initAddFragment() " + fragmentName);
    }

    private void hideFragment(FragmentTransaction transaction, Fragment baseFragment) {
        DebugLog.getUiLog().info(TAG + "hideFragment()-baseFragment:" + baseFragment);
        if (baseFragment != null) {
            transaction.hide(baseFragment);
        }
    }

    /**
     * baseFragment must be non-null; unlike hideFragment there is no null check.
     */
    private synchronized void showFragment(FragmentTransaction transaction, Fragment baseFragment) {
        // A fragment not yet added goes into the container; one already added is only made visible
        // again.
        boolean current = baseFragment.isAdded();
        DebugLog.getComm().debug("showFragment()-baseFragment:" + baseFragment + ",isAdded:" + current);
        if (!current) {
            transaction.add(R.id.container, baseFragment);
        } else {
            transaction.show(baseFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment != null) {
            // A field is filled only while it is still null, so the first attached instance of
            // each type is the one kept and reused.
            if (securityVideoFragment == null && fragment instanceof DanaleSecurityVideoListFragment) {
                securityVideoFragment = (DanaleSecurityVideoListFragment) fragment;
            } else if (cloudVideoFragment == null && fragment instanceof DanaleCloudSecurityVideoListFragment) {
                cloudVideoFragment = (DanaleCloudSecurityVideoListFragment) fragment;
            }
        }
        super.onAttachFragment(fragment);
    }

    private void initCallbacks() {

        cloudStateCallback = new CloudStateCallback() {

            @Override
            public void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList) {
                // Results that arrive after the activity is finishing or destroyed are dropped.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // Only the plain list has a loading indicator to turn off; nothing happens when it
                // has not been created.
                setProgressShown(false);
                if (cloudStateInfoList != null) {
                    // The first entry whose device id equals this device's uid decides the
                    // fragment, and the return skips the fallback below.
                    for (CloudStateInfo cloudInfo : cloudStateInfoList) {
                        if (cloudInfo.getDeviceId().equals(device.getUid())) {
                            if (cloudInfo.getCloudState() == CloudState.OPENED) {
                                DebugLog.getUiLog().info(TAG + device.getUid() + " 开通了云录像");
                                switchFragment(DanaleCloudSecurityVideoListFragment.class.getSimpleName());
                            } else {
                                DebugLog.getUiLog().info(TAG + device.getUid() + " 未开通云录像");
                                switchFragment(DanaleSecurityVideoListFragment.class.getSimpleName());
                            }
                            return;
                        }
                    }
                }
                // Reached when the list is null or no entry matches this device; the cloud list is
                // shown as the fallback.
                DebugLog.getUiLog().info(TAG + device.getUid() + " 获取云服务状态失败");
                switchFragment(DanaleCloudSecurityVideoListFragment.class.getSimpleName());
            }

            @Override
            public void onCloudStateFailed(String error) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                DebugLog.getUiLog().info(TAG + device.getUid() + " 获取云服务状态失败");
                setProgressShown(false);
                switchFragment(DanaleCloudSecurityVideoListFragment.class.getSimpleName());
            }
        };

        // Both user-cloud results are ignored; the presenter just receives non-null callbacks.
        userCloudCallback = new UserCloudCallback() {

            @Override
            public void onUserCloudLoaded(List<UserCloudInfo> userCloudInfoList) {
            }

            @Override
            public void onUserCloudFailed(String error) {
            }
        };
    }

    private void requestAlarmMsgList(String deviceId) {
        List<String> deviceIdList = new ArrayList<>();
        deviceIdList.add(deviceId);
        // The presenter takes a list, so the single id is wrapped in a one-element list.
        presenter.queryCloudState(deviceIdList, cloudStateCallback);
    }


    private void setProgressShown(boolean isShown) {
        if (securityVideoFragment != null) {
            securityVideoFragment.setLoadingShown(isShown);
        }
    }

    /**
     * 安防视频列表界面数据是否已加载
     *
     * @return
     */
    private boolean isSecurityVideoLoaded() {
        // False when the plain list has never been created.
        return securityVideoFragment != null ? securityVideoFragment.isDataLoaded() : false;
    }

}
