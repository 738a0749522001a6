/*
 * Drives reconnection after a network change. reconnectToServer queues a server action with
 * ReconnectManager, and this object is set as the listener on every action it creates. When a
 * server reconnect finishes on Wi-Fi (and not on a device AP), onReconnectFinish queues one hub
 * action per connected UID on the socket thread. Hub actions are marked with state 1 so their own
 * completions stop here and do not start another round.
 */
package com.zenlavex.homemate.core.reconnect;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;

import java.util.List;

public class NetReconnector implements ReconnectListener {

    private Context context;

    public NetReconnector(Context context) {
        this.context = context;
    }

    public void reconnectToServer() {
        ReconnectAction action = createReconnectAction("server");
        ReconnectManager.getInstance().enqueueAction(action);
    }

    /**
     * The sentinel "server" gives state 2 and target 1; any other value is treated as a hub UID
     * and gives state 1 and target 0. All actions are forced reconnects of type 0 with request
     * type 0.
     */
    private ReconnectAction createReconnectAction(String uid) {
        ReconnectAction action = new ReconnectAction();
        action.setForceReconnect(true);
        action.setReconnectType(0);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.type = 0;
        if ("server".equals(uid)) {
            // 连接服务器
            action.setUid("server");
            requestConfig.state = 2;
            requestConfig.target = 1;
        } else {
            // 连接指定uid的主机
            action.setUid(uid);
            requestConfig.state = 1;
            requestConfig.target = 0;
        }
        // Stores the starting target so it is still available if target is changed later in the
        // reconnect.
        requestConfig.originalTarget = requestConfig.target;
        action.setRequestConfig(requestConfig);
        action.setReconnectListener(this);
        return action;
    }

    @Override
    public void onReconnectFinish(ReconnectAction action, int result, boolean isLocal) {
        DebugLog.getCommAlt().debug("Reconnect finish" +
                "\nresult:" + result +
                "\nisLocal:" + isLocal +
                "\nreconnactAction:" + action);
        // 如果连接到了设备的AP wifi
        if (NetUtils.isZenlavexApWifi(context)) {
            return;
        }
        final boolean isLocalSocketMode = isLocal;
        if (action != null) {
            RequestConfig requestConfig = action.getRequestConfig();
            // Hub actions have state 1, so this return stops a hub result from starting another
            // round of hub reconnects. Only server results go further.
            if (requestConfig == null || requestConfig.state == 1) {
                return;
            }
            // 登入失败
            if (result == 12) {
                AppUtils.notifyGoToLogin();
            } else if (!isLocalSocketMode && ReconnectCounter.isMobileConnected(context)) {
                ThreadManager.getInstance().submitSocketTask(new Runnable() {
                    @Override
                    public void run() {
                        // A result of 0 limits the round to hubs in direct socket mode; any other
                        // result includes every connected hub.
                        if (result == 0) {
                            reconnectLocal(true);
                        } else if (result != 12){
                            reconnectLocal(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onReconnectProgress(ReconnectAction action, int progress) {

    }

    /**
     * Empty UIDs are skipped. Each remaining UID gets its own queued hub action.
     */
    private void reconnectLocal(boolean isLocalSocketMode) {
        List<String> uids = ReconnectCounter.getLocalHubUids(context, isLocalSocketMode);
        if (CollectionUtil.isNotEmpty(uids)) {
            DebugLog.getCommAlt().warn("Need to reconnect " + uids + " at local.");
            ReconnectManager reconnectManager = ReconnectManager.getInstance();
            for (String uid : uids) {
                if (!TextUtils.isEmpty(uid)) {
                    ReconnectAction reconnectAction = createReconnectAction(uid);
                    reconnectManager.enqueueAction(reconnectAction);
                }
            }
        } else {
            DebugLog.getCommAlt().info("All hub are online,don't do reconnect.");
        }
    }
}
