/*
 * Process-wide coordinator that keeps key requests from duplicating: one server key request and at
 * most one request per hub uid at a time. requestServerKey and requestHubKey record the pending
 * entry in doingUids under lock before calling the shared ServerConnector, whose callbacks remove
 * the entry and pass the result to the registered server or hub listeners. An empty string in
 * doingUids stands for the server request. cancelAllRequests clears every pending entry, so a
 * callback arriving afterwards is logged and not dispatched.
 */
package com.zenlavex.homemate.model.base;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.ServerConnector;
import com.zenlavex.homemate.util.CollectionUtil;

import org.apache.mina.util.ConcurrentHashSet;

public class ServerKeyManager {
    private ServerConnector keyRequest;
    /**
     * Static and overwritten by each getInstance call, but the connector reads it only once, when
     * InstanceHolder first builds the singleton, so it gets the context from the first getInstance
     * call.
     */
    private static Context appContext;
    /**
     * Guards the check-then-add on doingUids so that two callers cannot both start the same
     * request.
     */
    private Object lock = new Object();
    private ConcurrentHashSet<KeyResultListener> serverKeyListeners = new ConcurrentHashSet<>();
    private ConcurrentHashSet<HubKeyListener> hubKeyListeners = new ConcurrentHashSet<>();
    /**
     * 正在请求key的uid，空字符串表示正在请求serverKey
     */
    private volatile ConcurrentHashSet<String> doingUids = new ConcurrentHashSet<>();

    private ServerKeyManager() {
        initKeyRequest();
    }

    public static ServerKeyManager getInstance(Context context) {
        appContext = context;
        return InstanceHolder.instance;
    }

    /**
     * Lazy holder: the singleton is created on first access to InstanceHolder, which happens after
     * getInstance has set appContext.
     */
    private static class InstanceHolder {
        static ServerKeyManager instance = new ServerKeyManager();
    }

    /**
     * 连接服务器然后获取serverKey
     *
     * @param uid
     * @param requestHubAgain
     * @param ignorCheckHubKey
     */
    public void requestServerKey(String uid, boolean requestHubAgain, boolean ignorCheckHubKey) {
        DebugLog.getCommAlt().debug(doingUids);
        boolean requesting;
        // The server slot is claimed under the lock, but the connection call is made outside it,
        // so the lock is not held during the network call.
        synchronized (lock) {
            requesting = isServerRequesting();
            if (!requesting) {
                doingUids.add("");
            }
        }
        if (requesting) {
            //仍然在获取serverKey
            DebugLog.getComm().error(uid + " is doing request server key.");
        } else {
            keyRequest.obtainHostAndConnect(requestHubAgain, uid, ignorCheckHubKey);
        }
    }

    /**
     * 取消所有的HubKey请求和serverKey请求
     */
    public void cancelAllRequests() {
        DebugLog.getCommAlt().error("Cancel all request key action.");
        // After doingUids is cleared, callbacks for requests already under way find no entry and
        // skip dispatching.
        keyRequest.cancel();
        doingUids.clear();
    }

    /**
     * Description: 完成某个网关发送的请求
     *
     * @param hubUid 网关ID
     */
    public void finishRequest(String hubUid) {
        if (!TextUtils.isEmpty(hubUid)) {
            doingUids.remove(hubUid);
        }
    }

    /**
     * 完成服务器请求
     */
    public void finishServerRequest() {
        doingUids.remove("");
    }

    /**
     * Description: 请求网关的Key
     *
     * @param hubUid        网关UID
     * @param loseHubKey
     * @param requestConfig 请求配置
     */
    public void requestHubKey(String hubUid, boolean loseHubKey, RequestConfig requestConfig) {
        DebugLog.getCommAlt().debug("uid:" + hubUid + ",mDoingRequestKeyUids:" + doingUids);
        boolean requesting;
        synchronized (lock) {
            // A repeated call for a hub whose request is still pending is logged and dropped, not
            // queued.
            requesting = isRequesting(hubUid);
            if (!requesting) {
                doingUids.add(hubUid);
            }
        }
        if (requesting) {
            DebugLog.getComm().error("requestHubKey()-" + hubUid + " is doing request key.");
        } else {
            keyRequest.sendRequest(hubUid, requestConfig);
        }
    }

    public void addServerKeyListener(KeyResultListener listener) {
        if (listener != null) {
            serverKeyListeners.add(listener);
        }
    }

    public void removeServerKeyListener(KeyResultListener listener) {
        if (listener != null) {
            serverKeyListeners.remove(listener);
        }
    }

    public void addHubKeyListener(HubKeyListener listener) {
        if (listener != null) {
            hubKeyListeners.add(listener);
        }
    }

    public void removeHubKeyListener(HubKeyListener listener) {
        if (listener != null) {
            hubKeyListeners.remove(listener);
        }
    }

    /**
     * 当前是否正在请求服务器
     *
     * @return
     */
    public boolean isServerRequesting() {
        // The empty string is the server-request marker that requestServerKey adds.
        return doingUids.contains("");
    }

    /**
     * 指定uid是否正在请求
     *
     * @param hubUid
     * @return
     */
    public boolean isRequesting(String hubUid) {
        if (!TextUtils.isEmpty(hubUid)) {
            return doingUids.contains(hubUid);
        }

        return false;
    }

    private void initKeyRequest() {
        keyRequest = new ServerConnector(appContext) {
            /*
             * 请求serverKey时的回调
             */
            @Override
            public void onConnectResult(int result, String resultTip) {
                // The server entry is removed before listeners run, so a listener may start a new
                // server key request right away.
                boolean requesting;
                synchronized (lock) {
                    requesting = isServerRequesting();
                }
                if (requesting) {
                    finishServerRequest();
                    dispatchResult(true, resultTip, null, result);
                } else {
                    DebugLog.getComm().error("User has been cancelLogin request server key.");
                }
            }

            /*
             * 请求网关key时的回调
             */
            @Override
            public void onRequestResult(String hubUid, int result, String resultTip) {
                // The callback's hub uid selects the entry to finish; results for uids not in
                // doingUids, such as after cancelAllRequests, are only logged.
                boolean requesting;
                synchronized (lock) {
                    requesting = isRequesting(hubUid);
                }
                if (requesting) {
                    finishRequest(hubUid);
                    dispatchResult(false, resultTip, hubUid, result);
                } else {
                    DebugLog.getComm().error("onRequestResult()-User has been cancelLogin request " + hubUid + " key.");
                }
            }
        };
    }

    /**
     * 向Listener传递消息
     */
    private void dispatchResult(boolean isServerKey, String resultTip, String hubUid, int result) {
        // An empty or null hubUid sends the result to every server key listener; any other uid
        // goes to every hub key listener together with that uid.
        if (TextUtils.isEmpty(hubUid)) {
            //分发serverKey的结果
            if (CollectionUtil.isNotEmpty(serverKeyListeners)) {
                for (KeyResultListener serverKeyListener : serverKeyListeners) {
                    if (serverKeyListener != null) {
                        serverKeyListener.onKeyResult(resultTip, result);
                    }
                }
            } else {
                DebugLog.getComm().error("onRequestServerKeyListeners is empty");
            }

        } else {
            //分发网关key的结果
            if (CollectionUtil.isNotEmpty(hubKeyListeners)) {
                for (HubKeyListener hubKeyListener : hubKeyListeners) {
                    if (hubKeyListener != null) {
                        hubKeyListener.onKeyResult(hubUid, resultTip, result);
                    }
                }
            } else {
                DebugLog.getComm().error("onRequestHubKeyListeners is empty");
            }
        }
    }

}
