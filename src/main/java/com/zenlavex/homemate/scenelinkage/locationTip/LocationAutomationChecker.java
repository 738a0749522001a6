/*
 * Decides whether the current family needs the location automation dialog, and launches it.
 * checkLocationAutomation either runs the check at once, or first reloads data through DataLoader
 * and runs it from onLoadFinished. The check runs on a ThreadManager worker. It looks for a type-7
 * linkage condition tied to this device, builds the tip text and computes a permission state. Both
 * results sit in fields that handleMessage reads when it starts LocationAutomationTipActivity. If
 * the user name cannot be resolved from local members, the members are fetched through
 * QueryFamilyUsersModel, and its callback repeats the check before sending the message.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.karumi.dexter.PermissionRequestRecord;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

/**
 * 家庭位置自动化检测者
 */

public class LocationAutomationChecker implements Handler.Callback, LoadListener {
    private String[] locationPermissions;
    /**
     * Dialog text that names the user the automation belongs to. It is cleared at each
     * checkLocationAutomation call and filled by buildTipText or by the member query callback; an
     * empty value means the name is not known yet.
     */
    private String tipText;
    /**
     * Last computed state: 0 means granted, 1 means not granted, 2 means denied with
     * don't-ask-again, and -1 means granted with the tip already shown for this family.
     * sendTipMessage and handleMessage read this field.
     */
    private int permissionState;

    private Context appContext;
    private Activity activity;
    /**
     * Built on first need by initMemberLoader and reused for later member queries.
     */
    private QueryFamilyUsersModel memberLoader;
    /**
     * Bound to the looper of the thread that constructs the checker, with this object as callback,
     * so posting a message moves the dialog launch off the worker thread.
     */
    private Handler handler;

    /**
     * Both the activity and its application context are kept: the activity serves resources,
     * permanent-denial checks and startActivity, and the application context serves DataLoader,
     * device id and preferences.
     */
    public LocationAutomationChecker(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        handler = new Handler(this);
    }

    /**
     * Reads the current family's members from the local FamilyMemberDao. The tip is formatted only
     * when a name resolves; otherwise tipText stays empty and showTip falls back to querying
     * members.
     */
    private void buildTipText(List<LinkageCondition> linkageConditions) {
        List<FamilyMember> familyMembers = FamilyMemberDao.getInstance().findByFamilyId(FamilyManager.getCurrentFamilyId());
        String name = resolveUserName(familyMembers, linkageConditions);
        if (!TextUtils.isEmpty(name)) {
            Resources resources = activity.getResources();
            tipText = String.format(resources.getString(R.string.location_automation_permission_allowed_dialog_tip), name);
        }
    }

    /**
     * 检查家庭是否设置了位置自动化，需要授权定位权限。若无权限，则弹框提示。
     *
     * @param forcePull 强制拉取
     */
    public void checkLocationAutomation(boolean forcePull) {
        // When family location is not supported, only a log line is written and no dialog can
        // follow.
        if (AppConfig.isFamilyLocationSupported()) {
            DebugLog.getCommAlt().debug("Start to check location automation.isPush:" + forcePull);
            // Reset so each check builds the name again instead of reusing one from an earlier
            // family or user.
            tipText = null;
            if (forcePull) {
                // The listener is added before load starts so that this load's completion reaches
                // onLoadFinished.
                DataLoader.getInstance(appContext).registerListener(this);
                DataLoader.getInstance(appContext).load();
            } else {
                checkInBackground();
            }
        } else {
            DebugLog.getCommAlt().debug("不支持家庭位置自动化功能");
        }
    }

    @Override
    public void onLoadFinished(List<String> tableNames, int result) {
        // The listener is removed first so that loads started elsewhere do not trigger another
        // check. The check then runs whatever the result code is.
        DataLoader.getInstance(appContext).unregisterListener(this);
        DebugLog.getCommAlt().debug("Load data finsih." + "tableNames:" + tableNames + ",result:" + result);
        checkInBackground();
    }

    /**
     * Runs on a worker thread because it queries the DAOs. Its outcome reaches the UI only through
     * showTip, which either posts a handler message or starts a member query.
     */
    private void checkInBackground() {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                String currentFamilyId = FamilyManager.getCurrentFamilyId();
                String deviceId = DeviceIdManager.getDeviceId(appContext);
                // Conditions are looked up by family and by this device's id, and
                // hasLocationCondition compares the device id again.
                List<LinkageCondition> linkageConditions = LinkageConditionDao.getInstance().findByFamilyAndDevice(currentFamilyId, deviceId);
                if (hasLocationCondition(linkageConditions)) {
                    // buildTipText can leave the text empty when no member matches; showTip deals
                    // with that case.
                    if (TextUtils.isEmpty(tipText)) {
                        buildTipText(linkageConditions);
                    }
                    int permissionState = getPermissionState();
                    // The per-family record is consulted only for a granted state. For example,
                    // granted and already shown gives -1 and no dialog; granted and not shown
                    // stays 0 and a dialog appears; state 1 or 2 shows the dialog at every check.
                    if (permissionState == 0) {
                        if (LocationTipRecord.isTipShown(currentFamilyId)) {
                            DebugLog.getCommAlt().debug(currentFamilyId + " 家庭显示过位置自动化弹框，不再显示");
                            permissionState = -1;
                        }
                    }
                    // Stored on the checker because sendTipMessage and handleMessage read the
                    // field, not this local value.
                    LocationAutomationChecker.this.permissionState = permissionState;
                    if (LocationAutomationChecker.this.permissionState != -1) {
                        showTip();
                    } else {
                        DebugLog.getCommAlt().debug("mLocationPermissionState invalid." + LocationAutomationChecker.this.permissionState + ",mLocationAutomationTip:" + tipText);
                    }
                } else {
                    DebugLog.getCommAlt().warn("没有位置自动化，不做任何处理");
                }
            }
        });
    }

    /**
     * 0：已授权定位权限；2：用户勾选了不再询问；1：其他未授权情况
     */
    private int getPermissionState() {
        // Starts at 1. For example, coarse granted but fine missing, or only one of the two
        // permanently denied, both end as 1.
        int state = 1;
        if (PermissionUtil.hasAllPermissions(appContext, locationPermissions)) {
            state = 0;
        } else if (PermissionUtil.isPermissionPermanentlyDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                && PermissionUtil.isPermissionPermanentlyDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // If neither permission has a request record, the state stays 1 and a first request is
            // logged. A record for either permission turns the state into 2.
            if (!PermissionRequestRecord.hasPermissionRequestRecord(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !PermissionRequestRecord.hasPermissionRequestRecord(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DebugLog.getCommAlt().debug("User first request " + Manifest.permission.ACCESS_COARSE_LOCATION + " and " + Manifest.permission.ACCESS_FINE_LOCATION + " permissions");
            } else {
                DebugLog.getCommAlt().warn("用户勾选了不在询问选项");
                state = 2;
            }
        }
        return state;
    }

    /**
     * Called on the worker thread. With no name yet, it fetches family members and lets their
     * callback send the message; otherwise it posts the message straight away.
     */
    private void showTip() {
        DebugLog.getCommAlt().debug("mLocationAutomationTip:" + tipText);
        if (TextUtils.isEmpty(tipText)) {
            requestFamilyMembers();
        } else {
            sendTipMessage();
        }
    }

    private void sendTipMessage() {
        // State 2 posts message 2 and every other state posts message 1. handleMessage builds its
        // intent from the permissionState field, not from the message code.
        switch (permissionState) {
            case -2:
            case 1:
            case 0:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(2);
                break;
            default:
                handler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * 获取家庭位置自动化用户
     */
    private String resolveUserName(List<FamilyMember> familyMembers, List<LinkageCondition> lcds) {
        // Returns an empty string in three cases: there are no members, there is no type-7
        // condition, or no member's user id equals that condition's authorized id.
        String userName = "";
        if (CollectionUtil.isNotEmpty(familyMembers)) {
            /**
             * 从联动信息里获取位置自动化设置的对应用户
             */
            for (LinkageCondition linkageCondition : lcds) {
                if (linkageCondition.getLinkageType() == 7) {
                    /**
                     * 家庭位置自动化用AuthorizedId表征设置的用户
                     */
                    String userId = linkageCondition.getAuthorizedId();
                    for (FamilyMember familyMember : familyMembers) {
                        if (StringUtil.isEqual(userId, familyMember.getUserId())) {
                            String currentUserId = UserPrefs.getCurrentUserId(appContext);
                            // The current user is shown the localized "you" string instead of
                            // their own member name.
                            if (StringUtil.isEqual(userId, currentUserId)) {
                                userName = appContext.getResources().getString(R.string.you);
                            } else {
                                userName = FamilyMember.getHomeMateFamilyMemberName(familyMember);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            DebugLog.getCommAlt().warn("没有家庭成员，无法获取自动化用户名称");
        }
        return userName;
    }

    /**
     * 先请求家庭成员数据，再请求联动
     */
    private void requestFamilyMembers() {
        // Each call queries again through the same model, so its overridden callback handles every
        // result.
        initMemberLoader();
        memberLoader.queryUsers(UserPrefs.getCurrentUserId(appContext), FamilyManager.getCurrentFamilyId());
    }

    private void initMemberLoader() {
        if (memberLoader == null) {
            memberLoader = new QueryFamilyUsersModel() {
                @Override
                public void onUsersLoaded(List<FamilyMember> familyMembers, int result) {
                    // The steps below run only when the result is 0; any other result shows
                    // nothing.
                    super.onUsersLoaded(familyMembers, result);
                    if (result == 0) {
                        String familyId = FamilyManager.getCurrentFamilyId();
                        String deviceId = DeviceIdManager.getDeviceId(mContext);
                        // The conditions are read again instead of reusing the earlier list. The
                        // name, permission and tip-record steps of checkInBackground then repeat,
                        // but the members come from the query result instead of the local DAO.
                        List<LinkageCondition> linkageConditions = LinkageConditionDao.getInstance().findByFamilyAndDevice(familyId, deviceId);
                        if (hasLocationCondition(linkageConditions)) {
                            String name = resolveUserName(familyMembers, linkageConditions);
                            if (!TextUtils.isEmpty(name)) {
                                Resources resources = activity.getResources();
                                tipText = String.format(resources.getString(R.string.location_automation_permission_allowed_dialog_tip), name);
                            }
                            // A missing name stops here, so a failed lookup never leads back into
                            // another member query.
                            if (TextUtils.isEmpty(tipText)) {
                                DebugLog.getCommAlt().warn("获取不到弹框文案");
                            } else {
                                int permissionState = getPermissionState();
                                if (permissionState == 0) {
                                    if (LocationTipRecord.isTipShown(FamilyManager.getCurrentFamilyId())) {
                                        permissionState = -1;
                                    }
                                }
                                LocationAutomationChecker.this.permissionState = permissionState;
                                if (LocationAutomationChecker.this.permissionState != -1) {
                                    // Calls sendTipMessage directly rather than showTip, since the
                                    // text is already known at this point.
                                    sendTipMessage();
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * True when at least one condition has linkage type 7 and a device id equal to this device's;
     * a null or empty list gives false.
     */
    private boolean hasLocationCondition(List<LinkageCondition> linkageConditions) {
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            String deviceId = DeviceIdManager.getDeviceId(appContext);
            for (LinkageCondition linkageCondition : linkageConditions) {
                if (linkageCondition.getLinkageType() == 7
                        && StringUtil.isEqual(deviceId, linkageCondition.getDeviceId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent intent = new Intent(activity, LocationAutomationTipActivity.class);
        // False only for state 2, which makes the tip activity show the variant with a settings
        // button.
        intent.putExtra("isPermissionAllowed", permissionState != 2);
        intent.putExtra("mLocationPermissionState", permissionState);
        intent.putExtra("mLocationAutomationTip", tipText);
        // Messages 1, 2 and 3 all start the same intent; any other code is ignored.
        switch (msg.what) {
            case 1:
            case 3:
                activity.startActivity(intent);
                break;
            case 2:
                activity.startActivity(intent);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * 注销加载监听
     */
    public void unregisterLoadListener() {
        // The owner calls this when it goes away. A listener added by a forced pull is otherwise
        // removed only in onLoadFinished.
        DataLoader.getInstance(appContext).unregisterListener(this);
    }
}
