/*
 * Process-wide singleton that starts firmware uploads for new-version entries and tracks them
 * until the new version is seen. upgradeDevice sends an upload request; a successful reply stores
 * an UpgradeStatus in hubBeans and tells the listener. Completion is detected in two ways. A
 * HubEvent of type 16 with status 1 removes the matching entry. Alternatively, after a
 * WifiUpdateEvent reporting "upgrade ready", a handler reloads server data periodically, and
 * onLoadFinished compares gateway versions with each entry's description. Either way the finished
 * entry is dropped from HubVersionManager. The constructor registers this object on the EventBus
 * and as the DataLoader listener.
 */
package com.zenlavex.homemate.device.hub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.event.WifiUpdateEvent;
import com.zenlavex.homemate.model.device.upload.DeviceFileUploadRequest;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub升级管理
 */
public class HubUpgradeManager implements LoadListener {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile HubUpgradeManager instance;
    private DeviceFileUploadRequest upgrader;
    private DataLoader loader;
    private Context context;
    /**
     * Upgrades requested through this manager: added on upload success, removed by findHub, and
     * marked done or not done by onLoadFinished.
     */
    private ArrayList<UpgradeStatus> hubBeans;
    private HubUpgradeListener listener;
    /**
     * Remaining reload attempts; set to 10 by a WifiUpdateEvent and decremented before each
     * attempt.
     */
    private int retryCount;
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * first calls getInstance, so that thread must have a Looper or construction throws.
     */
    private Handler reloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The decrement comes first, so starting from 10 a load runs for values 9 down
                    // to 1: nine loads, the first 2 s after the trigger and then every 5 s; at 0
                    // the chain ends.
                    retryCount--;
                    if (retryCount > 0) {
                        DebugLog.getVersionLog().info("开始读");
                        // User and family are read again at every tick, so the reload follows
                        // whichever family is current.
                        LoadParam param = LoadParam.getLoadServerParam(context, UserPrefs.getCurrentUserId(context), FamilyManager.getCurrentFamilyId());
                        loader.load(param);
                        //通过handler每5s循环读取
                        sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
            }
        }

    };

    private HubUpgradeManager() {
        hubBeans = new ArrayList<>();
        context = ViHomeApplication.getAppContext();
        EventBus.getDefault().register(this);
        loader = DataLoader.getInstance(context);
        loader.setListener(this);
        upgrader = new DeviceFileUploadRequest() {

            @Override
            public void onUploadResult(int result, String target, int type, String description) {
                super.onUploadResult(result, target, type, description);
                // On success, records the target, firmware type, description (later compared as
                // the expected version) and the time of the reply.
                if (result == 0) {
                    UpgradeStatus bean = new UpgradeStatus();
                    bean.setTarget(target);
                    bean.setType(type);
                    bean.setDescription(description);
                    bean.setTime(System.currentTimeMillis());
                    hubBeans.add(bean);
                    if (listener != null) {
                        listener.onHubUpdated(bean);
                    }
                } else {
                    if (listener != null) {
                        listener.onUpdateChanged();
                    }
                    // Result 8 shows a modal dialog with the offline message on the top activity
                    // if one exists; any other failure code goes to ToastUtil, which decides
                    // whether to show it.
                    if (result == 8) {
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        if (topActivity != null) {
                            CustomizeDialog customizeDialog = new CustomizeDialog(topActivity);
                            customizeDialog.showSingleBtnDialog(topActivity.getResources().getString(R.string.device_offline_tip));
                        }
                    } else {
                        ToastUtil.showErrorIfNeeded(result);
                    }
                }
            }
        };
    }

    public static HubUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (HubUpgradeManager.class) {
                if (instance == null) {
                    instance = new HubUpgradeManager();

                }
            }
        }
        return instance;
    }

    /**
     * Only type 16 with update status 1 counts as finished. Because findHub removes the entry, a
     * repeated event for the same uid finds nothing and the listener is not called again.
     */
    public void onEventMainThread(HubEvent event) {
        if (event.getType() == 16) {
            DebugLog.getCommAlt().info("Hub upgrade finish.");
            if (event.getUpdateStatus() == 1) {
                // findHub matches on target only, so when one uid has several entries, the first
                // one in the list is taken.
                UpgradeStatus bean = findHub(event.getUid());
                if (bean != null) {
                    bean.setDone(true);
                    // Drops the matching new-version entry; HubVersionManager notifies its own
                    // listeners only if such an entry existed.
                    HubVersionManager.getInstance().removeVersionInfo(event.getUid(),bean.getType());
                    if (listener != null)
                        listener.onHubUpdated(bean);
                }
            }
        }
    }

    public void onEventMainThread(WifiUpdateEvent event) {
        if (event != null && !StringUtil.isEmpty(event.getUid())) {
            String errorReason = event.getErrorReason();
            // A non-zero result with reason "upgrade ready" starts the reload cycle. Removing
            // pending messages first means a repeated event restarts one chain with 10 attempts
            // instead of running two chains side by side.
            if (event.getResult() != 0 && errorReason.equals("upgrade ready")) {
                //固件下载完成，延时2s后开始重新读表
                DebugLog.getVersionLog().info("设备下载固件完成，开始重启，2s后开始读表");
                retryCount = 10;
                reloadHandler.removeMessages(1);
                reloadHandler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    /**
     * Removes and returns the first entry whose target equals the given one, skipping entries with
     * a null target; returns null when nothing matches or the list is empty.
     */
    private UpgradeStatus findHub(String target) {
        if (CollectionUtil.isNotEmpty(hubBeans)) {
            int size = hubBeans.size();
            for (int i = 0; i < size; i++) {
                UpgradeStatus bean = hubBeans.get(i);
                if (bean.getTarget() != null && bean.getTarget().equals(target)) {
                    // Removing inside the indexed loop is harmless because the method returns
                    // right after.
                    bean = hubBeans.remove(i);
                    DebugLog.getVersionLog().info("updateBeanList size=" + hubBeans.size());
                    return bean;
                }
            }
        }
        return null;
    }

    public void setListener(HubUpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes made by a caller change what this manager tracks.
     */
    public ArrayList<UpgradeStatus> getHubBeans() {
        return hubBeans;
    }

    /**
     * Returns false only when another firmware type of the same target is still unfinished, after
     * showing a dialog. Otherwise it returns true, including when info is null and nothing is
     * sent.
     */
    public boolean upgradeDevice(DeviceNewVersionInfo info) {
        boolean allow = true;
        if (upgrader != null && info != null) {
            if (!hasPendingUpgrade(info.getTarget(), info.getType())) {
                allow = true;
            } else {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    CustomizeDialog customizeDialog = new CustomizeDialog(activity);
                    customizeDialog.showSingleBtnDialog(activity.getResources().getString(R.string.other_parts_updating));
                }
                return false;
            }
            Context context = ViHomeApplication.getContext();
            String userName = UserPrefs.getLastLoginUserName(context);
            String sessionId = SessionPrefs.getServerSessionId(context);
            // Credentials are read from preferences on every call; the outcome arrives later in
            // onUploadResult.
            upgrader.requestUpload(userName,
                    info.getTarget(),
                    info.getNewVersion(),
                    info.getType(),
                    info.getDownloadUrl(),
                    info.getMd5(),
                    info.getSize(),
                    sessionId);
        }
        return allow;
    }

    //未更新完成并且正在更新的type和目标
    private boolean hasPendingUpgrade(String target, int type) {
        if (CollectionUtil.isNotEmpty(hubBeans)) {
            for (UpgradeStatus status : hubBeans) {
                if (status.getTarget().equals(target) && status.getType() != type && !status.isDone()) {
                    return true;
                }
            }
        }
        return false;
    }

    //获取设备的版本号，并核对数据库中的版本号进行升级状态的判定
    @Override
    public void onLoadFinished(List<String> keys, int result) {
        // Acts only on successful loads whose keys include "gateway".
        if (result == 0 && CollectionUtil.isNotEmpty(keys) && keys.contains("gateway")) {
            boolean hasUpdate = false;
            if (hubBeans != null) {
                for (UpgradeStatus next : hubBeans) {
                    //判断数据库中的版本号和指定的版本号是否一致进行升级状态的判定
                    Gateway gateway = GatewayDao.getInstance().getGateway(next.getTarget());
                    if (gateway != null) {
                        String version = "";
                        int type = next.getType();
                        // Types 0, 4 and 5 compare against the software version, and types 2 and 6
                        // against the system version. Any other type leaves version as "", which
                        // matches only an empty description. For example, a type 2 entry with
                        // description X becomes done once the gateway's system version equals X.
                        switch (type) {
                            case 0:
                            case 4:
                            case 5:
                                version = gateway.getSoftwareVersion();
                                break;
                            case 2:
                            case 6:
                                version = gateway.getSystemVersion();
                                break;
                        }
                        // Done entries stay in hubBeans, so a later load that still matches marks
                        // them done again, calls removeVersionInfo again and sets hasUpdate again.
                        if (version != null && version.equals(next.getDescription())) {
                            DebugLog.getVersionLog().info("next.setNew(true)");
                            next.setDone(true);
                            //移除HubVersion
                            HubVersionManager.getInstance().removeVersionInfo(next.getTarget(),next.getType());
                            hasUpdate = true;
                        } else {
                            DebugLog.getVersionLog().info("next.setNew(false)");
                            // A mismatch resets done to false, so hasPendingUpgrade counts the
                            // entry as in progress again.
                            next.setDone(false);
                        }
                    }
                }
            }
            // The listener is told at most once per load, and only if at least one entry matched.
            if (listener != null && hasUpdate) {
                listener.onUpdateChanged();
            }
        }
    }
}
