/*
 * Removes a gateway's locally stored data for a user and decides how much to remove.
 * deleteDeviceData is the entry point. It either calls clearUserData, which first resets the
 * smart-scene flag and then wipes the gateway, its bindings, auth data and cache, or it removes
 * only this user's binding. Both paths write user status 3. isDeviceDeletable reads that status
 * back and accepts only 0 on a connected gateway, so a gateway handled here stops being deletable
 * until the status is written again elsewhere. isAppVersionChanged compares a stored version id
 * with a given one.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.GatewayCachePrefs;
import com.zenlavex.homemate.prefs.SmartScenePrefs;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.List;

/**
 * 数据清理
 */
public class DataCleaner {

    /**
     * 检测网关APP的版本是否改变
     *
     * @param context
     * @param uid             网关uid
     * @param isGatewayUpdate 网关的版本id
     * @return 网关App是否改变
     */
    public static boolean isAppVersionChanged(Context context, String uid, int isGatewayUpdate) {
        boolean appChanged = false;
        if (StringUtil.isEmpty(uid)) {
            return appChanged;
        }
        // A value of -1 on either side counts as unknown and never reports a change. For example,
        // stored 5 and given 6 give true, stored -1 and given 6 give false, and stored 5 and given
        // 5 give false. An empty uid returns false before any lookup.
        int curAppVersionId = GatewayDao.getInstance().getAppVersionId(uid);
        DebugLog.getComm().debug(uid + ",curAppVersionId:" + curAppVersionId + ",curGatewayVersinId:" +
                isGatewayUpdate);
        if (curAppVersionId != -1 && isGatewayUpdate != -1 &&
                curAppVersionId != isGatewayUpdate) {
            appChanged = true;
        }
        return appChanged;
    }

    /**
     * 清除当前用户所有数据
     *
     * @param context
     * @param userName
     * @param uid
     */
    private static void clearAllUserData(Context context, String userName, String uid) {
        // Both guards log and return without deleting anything, so a null context or an empty uid
        // leaves every store untouched. userName is not checked and goes straight to
        // deleteBindings.
        if (context == null) {
            DebugLog.getComm().error("context is null");
            return;
        }
        if (StringUtil.isEmpty(uid)) {
            DebugLog.getComm().error("uid is null");
            return;
        }
        DebugLog.getComm().error("Clear " + uid + " all data.");
        // Deletion runs in this order: gateway record, this user's bindings for the uid, auth
        // data, then status 3 and the cached gateway model. A failure part-way leaves the earlier
        // steps done.
        GatewayDao.getInstance().deleteGateway(context, uid);
        UserGatewayBindDao.getInstance().deleteBindings(userName, uid);
        AuthDataManager.getInstance().clearAuthData(uid);
        UserPrefs.setUserStatus(context, uid, 3);
        GatewayCachePrefs.clearGatewayModel(uid);// 清除网关缓存

    }


    public static void clearUserData(Context context, String userName, String uid) {
        // The flag is reset from the current family's connected uids, read before any data for
        // this uid is removed.
        resetMainUnitGuideFlag(userName); // 重置主机指引显示标记
        clearAllUserData(context, userName, uid);
    }

    /**
     * 当前家庭下没有主机时，重置全开、全关情景显示标记
     *
     * @param userName
     */
    private static void resetMainUnitGuideFlag(String userName) {
        // An empty connected-uid collection clears the flag for userName; otherwise the flag is
        // left as it is.
        if (CollectionUtil.isEmpty(FamilyManager.getCurrentConnectedUids())) {
            DebugLog.getSceneLog().debug("当前家庭下没有主机，重置全开、全关情景显示标记位为false");
            SmartScenePrefs.setSmartSceneFlag(userName, false);
        } else {
            DebugLog.getSceneLog().debug("当前家庭下有主机，不用重置全开、全关情景显示标记位");
        }
    }

    /**
     * 删除设备数据；还有其他绑定时只删除绑定关系
     *
     * @param context
     * @param userName
     * @param uid
     */
    public static void deleteDeviceData(Context context, String userName, String uid) {
        // An empty uid does nothing. Full deletion needs at most one binding and either admin
        // rights in the current family or an empty userName. For example, 2 bindings as admin only
        // removes the binding, 1 binding as a non-admin with userName "a" only removes the
        // binding, and 0 bindings with an empty userName clears everything.
        if (!TextUtils.isEmpty(uid)) {
            boolean isAdmin = FamilyManager.isCurrentFamilyAdmin();
            List<String> bindIds = UserGatewayBindDao.getInstance().findBindings(uid);
            int bindNum = bindIds.size();
            boolean clearData = bindNum <= 1 && (isAdmin || TextUtils.isEmpty(userName));
            DebugLog.getCommAlt().debug(uid + " is " + userName + "'s device?" + isAdmin + ",bindIds:" + bindIds);
            if (clearData) {
                DebugLog.getCommAlt().error("Start to delete " + userName + "'s " + uid + " device all data");
                clearUserData(context, userName, uid);
            } else {
                DebugLog.getCommAlt().warn("Start to delete " + userName + "'s " + uid + " device deviceBind");
                // Only this user's binding goes; the gateway record, auth data and cache stay for
                // the other bindings.
                UserGatewayBindDao.getInstance().deleteBindings(userName, uid);
                UserPrefs.setUserStatus(context, uid, 3);
            }
        }
    }

    /**
     * 已连接且用户状态正常时可删除
     *
     * @param context
     * @param uid
     * @return
     */
    public static boolean isDeviceDeletable(Context context, String uid) {
        // Both a live connection and status 0 are needed, so the status 3 written by the delete
        // paths fails this check.
        return ConnectionManager.isConnected(uid)
                && UserPrefs.getUserStatus(context, uid) == 0;
    }
}
