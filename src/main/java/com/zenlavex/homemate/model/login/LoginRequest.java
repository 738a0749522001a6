/*
 * Sends login commands to the cloud or to a hub and maps each asynchronous reply back to the
 * LoginParam it was built from, keyed by the command serial. Success, failure and exception
 * callbacks each remove their entry, so a serial is handled once, and an unknown serial is only
 * logged. On success the user and hub state is written to UserPrefs and SocketModeStore; on
 * failure sockets are closed and statuses updated on a socket task thread. Results are handed to
 * the empty hooks onServerLoginResult, onHubLoginResult and onHubUpgradeNeeded, which subclasses
 * override.
 */
package com.zenlavex.homemate.model.login;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 登录请求，支持登录服务器和主机
 */
public class LoginRequest extends BaseRequest {

    /**
     * key:请求的serial，value:对应的loginParam
     */
    private ConcurrentHashMap<Long, LoginParam> pendingLoginParams = new ConcurrentHashMap<>();

    public LoginRequest(Context context) {
        pendingLoginParams.clear();
        mContext = context;
        cmd = 2;
    }

    /**
     * 登录云或者主机，取决于LoginParam.isLoginHub()
     */
    public void sendLogin(LoginParam loginParam) {
        // Hub logins use a local-only request config and cloud logins a remote-only one, so a
        // request never falls back to the other transport.
        RequestConfig requestConfig;
        if (loginParam.isLoginHub()) {
            requestConfig = RequestConfig.getOnlyLocalConfig();
        } else {
            requestConfig = RequestConfig.getOnlyRemoteConfig();
        }
        Command command = RequestFactory.create(mContext, loginParam, requestConfig);
        // A null command is not recorded, so no reply can be matched to it later; it is still
        // passed to doRequestAsync.
        if (command != null) {
            pendingLoginParams.put(command.getSerial(), loginParam);
        }
        doRequestAsync(mContext, this, command);
    }

    /**
     * 使用指定的RequestConfig登录云或者主机
     */
    public void sendLogin(LoginParam loginParam, RequestConfig requestConfig) {
        Command command = RequestFactory.create(mContext, loginParam, requestConfig);
        if (command != null) {
            pendingLoginParams.put(command.getSerial(), loginParam);
        }
        doRequestAsync(mContext, this, command);
    }

    /**
     * 取消所有未完成业务，清空临时的loginParam
     */
    public void cancelAll() {
        // Clearing the map makes any late reply find no LoginParam, so it is logged and no hook is
        // called.
        stopProcessResult();
        pendingLoginParams.clear();
    }

    @Override
    protected void onBackgroundThreadSuccessResult(BaseEvent successEvent) {
        DebugLog.getCommAlt().info(successEvent);
        // Removing here, rather than reading, ensures a repeated reply with the same serial is
        // ignored.
        LoginParam loginParam = pendingLoginParams.remove(successEvent.getSerial());
        if (loginParam == null) {
            DebugLog.getComm().error("Could not get loginParam from " + pendingLoginParams);
        } else {
            JSONObject jsonObject = successEvent.getPayloadJson();
            // A user name of "MixPad" is treated as a hub login: only the hub uid from the payload
            // is stored, and the user's credentials are not saved.
            if (StringUtil.isEqual(loginParam.userName, "MixPad")) {
                String hubId = jsonObject.optString("uid");
                UserPrefs.setUserStatus(mContext, hubId, 0);
                SocketModeStore.setSocketMode(mContext, hubId, 0);
                onHubLoginResult(hubId, successEvent.getResult());
            } else {
                UserPrefs.saveLoginUser(mContext, loginParam.userName, loginParam.md5Password,
                        loginParam.needSaveLastLoginUserName);
                // optString returns "" when userId is missing, so the id mappings are skipped but
                // the user name and status are still saved.
                String userId = jsonObject.optString("userId");
                if (!TextUtils.isEmpty(userId)) {
                    UserPrefs.saveCurrentUserId(mContext, userId);
                    UserPrefs.saveUserId(mContext, loginParam.userName, userId);
                    UserPrefs.saveUserIdToUserName(mContext, userId, loginParam.userName);
                }
                UserPrefs.setUserStatus(mContext, loginParam.userName, 0);

                if (isServerLogin(loginParam)) {
                    onServerLoginResult(userId, 0);
                } else {
                    String hubId = jsonObject.optString("uid");
                    SocketModeStore.setSocketMode(mContext, hubId, 0);
                    UserPrefs.setUserStatus(mContext, hubId, 0);
                    // A missing versionID becomes -1 before being compared by DataCleaner.
                    int version = jsonObject.optInt("versionID", -1);
                    if (DataCleaner.isAppVersionChanged(mContext, hubId, version)) {
                        // The upgrade hook is called before the login result hook for the same
                        // hub.
                        onHubUpgradeNeeded(hubId, true);
                    }
                    onHubLoginResult(hubId, successEvent.getResult());
                }
            }
        }
    }

    @Override
    protected final void onMainThreadFailResult(final BaseEvent failEvent) {
        final LoginParam loginParam = pendingLoginParams.remove(failEvent.getSerial());
        if (loginParam == null) {
            DebugLog.getCommAlt().error("Could not get loginParam from " + pendingLoginParams + " by serial:" + failEvent.getSerial());
        } else {
            if (isServerLogin(loginParam)) {
                // The disconnect and status write run on a socket task, while onServerLoginResult
                // below is called at once, so it may run before the status is stored.
                ThreadManager.getInstance().submitSocketTask(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.disconnect("server");
                        if (failEvent.getResult() == 12) {
                            // Result 12 is stored as the user status as is; every other failure
                            // stores -1.
                            UserPrefs.setUserStatus(mContext, loginParam.userName, 12);
                        } else {
                            UserPrefs.setUserStatus(mContext, loginParam.userName, -1);
                        }
                    }
                });
                onServerLoginResult(null, failEvent.getResult());
            } else {
                DebugLog.getCommAlt().debug("hub loginParam:" + loginParam);
                handleLoginFailure(loginParam, failEvent);
            }
        }
    }

    private void handleLoginFailure(final LoginParam loginParam, final BaseEvent failEvent) {
        ThreadManager.getInstance().submitSocketTask(new Runnable() {
            @Override
            public void run() {
                // The hub socket is closed only when the LoginParam asks for it; the default is
                // true.
                if (loginParam.disconnSocketIfLoginFail) {
                    ConnectionManager.disconnect(loginParam.hubUid);
                }

                // 仅在未登录或者服务器未连接时刷新主机状态
                if (!SessionManager.getInstance(mContext).isCurrentUserLoggedIn()
                        || !ConnectionManager.isServerConnected()) {
                    if (failEvent.getResult() == 12) {
                        UserPrefs.setUserStatus(mContext, loginParam.hubUid, 12);
                    } else if (failEvent.getResult() != 109 && failEvent.getResult() != 6 && failEvent.getResult() != 9) {
                        SocketModeStore.setSocketMode(mContext, loginParam.hubUid, 1);
                        UserPrefs.setUserStatus(mContext, loginParam.hubUid, -1);
                    } else {
                        UserPrefs.setUserStatus(mContext, loginParam.hubUid, 1);
                        if (failEvent.getResult() != 109) {
                            DeviceOnlinePrefs.setOnline(mContext, loginParam.hubUid);
                        }
                    }
                }
            }
        });

        // Called right after the task is submitted, so the hook can run before the prefs above are
        // written.
        onHubLoginResult(loginParam.hubUid, failEvent.getResult());
    }

    /**
     * 是否登录云（非主机）
     */
    private boolean isServerLogin(LoginParam loginParam) {
        // A null LoginParam counts as not a server login.
        return loginParam != null && !loginParam.isLoginHub();
    }

    @Override
    protected final void onAsyncException(String exception, long serial, int operateType) {
        // operateType is passed to the hooks as the result code, picking the hub or server hook
        // from the stored LoginParam.
        LoginParam loginParam = pendingLoginParams.remove(serial);
        if (loginParam != null) {
            if (loginParam.isLoginHub()) {
                onHubLoginResult(loginParam.hubUid, operateType);
            } else {
                onServerLoginResult(null, operateType);
            }
        } else {
            DebugLog.getComm().error("Could not get loginParam from " + pendingLoginParams + " by serial:" + serial);
        }
    }

    /**
     * Empty hook; called with needed true when the hub reports an app version change.
     */
    protected void onHubUpgradeNeeded(String hubId, boolean needed) {

    }

    /**
     * Empty hook; userId is null on failure and exception paths, and result 0 means success.
     */
    public void onServerLoginResult(String userId, int result) {
    }

    /**
     * Empty hook; on success result is the event result, otherwise the failure code or
     * operateType.
     */
    public void onHubLoginResult(String hubId, int result) {
    }


}
