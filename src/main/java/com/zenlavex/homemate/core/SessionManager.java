/*
 * Reads and changes the stored login state of users, using status values that UserPrefs keeps per
 * user name. checkLogined accepts status 0 or -1, plus a stored password or register type 8. The
 * other two login checks accept only 0. logout writes 2 for the last user and for the current
 * family's connected uids, then clears the stored name and user id and closes connections on a
 * background thread.
 */
package com.zenlavex.homemate.core;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.keeplive.KeepLiveManager;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.heartbeat.HeartbeatTimeStore;
import com.zenlavex.homemate.model.thirdaccount.RegisterTypeCache;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

/**
 * 在app里做用户登录状态相关的工作，比如注销。
 */
public class SessionManager {

    private static SessionManager instance;
    private Context appContext;

    private SessionManager(Context context) {
        appContext = context;
    }

    public static boolean isUserLoggedIn(Context c, String userName) {
        int status = UserPrefs.getUserStatus(c, userName);
        return status == 0;
    }

    public static SessionManager getInstance(Context c) {
        if (instance == null) {
            createInstance(c);
        }

        return instance;
    }

    private static synchronized void createInstance(Context c) {
        // A null context throws before the instance check, so a failed first call leaves instance
        // unset and a later call can retry.
        if (c == null) {
            throw new NullPointerException("context is null.");
        }

        if (instance == null) {
            // Storing the application context keeps the singleton from holding the caller's
            // Activity or Service.
            instance = new SessionManager(c.getApplicationContext());
        }
    }

    /**
     * 删除账号所有家庭。
     *
     * @param context 上下文对象。
     * @param account 用户。
     */
    public static void removeAccountFamilies(Context context, Account account) {
        if (account != null) {
            // Each family the DAO finds for the user id is deleted through FamilyManager; a null
            // account or an empty result does nothing.
            List<Family> familyList = FamilyDao.getInstance().findByUserId(account.getUserId());
            if (CollectionUtil.isNotEmpty(familyList)) {
                for (Family family : familyList) {
                    DebugLog.getCommAlt().warn("Start to delete family " + family);
                    FamilyManager.deleteFamily(context, family.getFamilyId());
                }
            }
        }
    }

    /**
     * 检测是否登录完整，即用户名与密码齐备。
     *
     * @return true登录完整。
     */
    public boolean checkLogined() {
        boolean logined = false;
        String userName = UserPrefs.getLastLoginUserName(appContext);
        // An empty last user name returns false without reading any status.
        if (!TextUtils.isEmpty(userName)) {
            int status = UserPrefs.getUserStatus(appContext, userName);
            //status为0正常登录，-1为清空密码或用户名
            if (status == 0 || status == -1) {
                logined = true;
            }
            //清空密码重登录，status=-1
            if (logined) {
                final String md5Password = UserPrefs.getMd5Password(appContext, userName);
                // Example: status -1 with no stored password counts only when the register type is
                // 8; with type 3 the method returns false.
                if (TextUtils.isEmpty(md5Password)) {
                    //注册类型为8时无密码也视为已登录
                    int registerType = RegisterTypeCache.getRegisterType(userName);
                    if (registerType != 8) {
                        logined = false;
                    }
                }
            }
            DebugLog.getCommAlt().debug(userName + " is logined?" + logined);
        }
        return logined;
    }

    /**
     * 判断当前前台用户是否是已登录状态
     *
     * @return
     * @see UserPrefs#getUserStatus(Context, String)
     */
    public boolean isCurrentUserLoggedIn() {
        String userName = UserPrefs.getLastLoginUserName(appContext);
        // Unlike checkLogined, a missing password does not matter here; only status 0 counts.
        int status = UserPrefs.getUserStatus(appContext, userName);
        return status == 0;
    }

    /**
     * 注销，断开所有连接。
     *
     * @param userId 登录的用户Id。
     */
    public void logout(String userId) {
        //改变注销用户和与之关联用户的状态
        String userName = UserPrefs.getLastLoginUserName(appContext);
        // userId is only logged; the user being logged out is the stored last login name.
        String familyId = FamilyManager.getCurrentFamilyId();
        DebugLog.getComm().error("userId:" + userId + ",userName:" + userName + ",familyId:" + familyId);
        UserPrefs.setUserStatus(appContext, userName, 2);
        // Other uids connected to the current family are marked 2 as well; a null or empty list
        // skips this.
        List<String> userNames = FamilyManager.getConnectedUids(familyId);
        if (CollectionUtil.isNotEmpty(userNames)) {
            for (String uid : userNames) {
                UserPrefs.setUserStatus(appContext, uid, 2);
            }
        }
        KeepLiveManager.cancelJobs(appContext);
        //删除用户名等
        UserPrefs.removeLastLoginUserName(appContext);
        UserPrefs.removeCurrentUserId(appContext);

        HeartbeatTimeStore.initPreferences();
        new Thread() {

            @Override
            public void run() {
                if (appContext != null) {

                }
                // Closing runs on a new thread so logout returns without waiting for the
                // connections to close.
                ConnectionManager.closeAll();
            }

        }.start();
    }

}
