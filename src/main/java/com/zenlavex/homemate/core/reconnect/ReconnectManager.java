/*
 * Runs reconnect requests one at a time through a static FIFO queue. Each queued ReconnectAction
 * is sent down one of two paths. The local path uses a hub heartbeat, a LAN search, a hub key
 * request and a hub login. The server path uses a server heartbeat, a server key request and a
 * server login. The path depends on the action's RequestConfig state and target and on the current
 * network state. Every asynchronous outcome (search result, hub or server key result, login
 * result, heartbeat result, or the main-looper timeout) ends in checkCallback. It removes the
 * queue head, notifies that action's listener, settles other queued actions that share the
 * outcome, and then starts the new head. currentAction, the queue, isCallingBack and
 * localFoundUids are shared across these callbacks, and LOCK guards the queue mutations.
 */
package com.zenlavex.homemate.core.reconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.model.base.HubKeyListener;
import com.zenlavex.homemate.model.base.KeyResultListener;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.base.ServerKeyManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.model.heartbeat.HeartbeatRequest;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.login.LoginRequest;
import com.zenlavex.homemate.model.thirdaccount.RegisterTypeCache;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.UidUtil;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 重连管理类。
 * <p>
 * 主要功能如下：
 * 1.页面加入重连动作。
 * 2.搜索网关。
 * 3.服务器请求秘钥。
 * 4.本地请求秘钥。
 * 5.登录服务器。
 * 6.登录网关。
 * <p>
 * 两个主要字段：state、target。
 * 1.state：本次请求支持的类型。
 * 2.target：请求发送的地址。
 *
 * @see #checkCallback(String, int, boolean)
 * @see #cancel()
 * @see #clearQueue()
 */
public class ReconnectManager implements HubKeyListener, KeyResultListener {
    /**
     * Lazily created singleton; being volatile lets the unlocked null check in getInstance see a
     * fully built instance.
     */
    private static volatile ReconnectManager instance;
    /**
     * Single monitor for the singleton, the queue, isCallingBack and the found-uid set, so
     * enqueueAction and checkCallback cannot interleave their queue updates.
     */
    private static final Object LOCK = new Object();
    /**
     * Static FIFO of pending actions. The head is the action being processed, and new actions go
     * to the tail. checkCallback removes the head once that action's result is known.
     */
    private static volatile LinkedList<ReconnectAction> reconnectQueue = new LinkedList<>();
    /**
     * Application context taken in the constructor, so the singleton does not hold on to any
     * screen.
     */
    private Context context;
    /**
     * 搜索结果通过onSearchResult回调。
     */
    private BaseGatewaySearcher searcher;

    // 本地搜索到的主机uid
    private volatile ConcurrentHashSet<String> localFoundUids = new ConcurrentHashSet<>();
    /**
     * Action whose asynchronous steps are in flight. Every callback reads its uid and
     * RequestConfig to decide the next step, and checkCallback ignores results whose uid differs
     * from it. It is reassigned to the queue head after each result.
     */
    private volatile ReconnectAction currentAction;
    /**
     * Guarded by LOCK. True while checkCallback finishes an action, so enqueueAction leaves the
     * next start to it.
     */
    private boolean isCallingBack;

    /**
     * Only message code posted to timeoutHandler; handleMessage reacts to nothing else.
     */
    private static final int MSG_TIMEOUT = 0X01;
    /**
     * Timeout in seconds: 10 + 10 + 15 = 35, turned into 35000 ms in prepareReconnect.
     */
    private static final long TIMEOUT = (10 + 10 + 15);
    /**
     * Main-looper handler, so timeout callbacks run on the UI thread even when the other callbacks
     * arrive elsewhere.
     */
    private Handler timeoutHandler;
    /**
     * Shared key manager. This object registers itself as hub or server key listener only around a
     * request and removes itself when the matching result arrives.
     */
    private ServerKeyManager requestManager;
    /**
     * Login request whose overridden callbacks feed hub and server login results into
     * checkCallback.
     */
    private LoginRequest loginListener;
    /**
     * Re-read from UserPrefs at each start and before each login, so a switch of account between
     * reconnects takes effect.
     */
    private String userAccount;
    private String password;

    /**
     * Double-checked locking: the fast path skips LOCK once the instance exists.
     */
    public static ReconnectManager getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    /**
     * Second null check inside LOCK, so two threads racing past the first check still create only
     * one instance.
     */
    private static void ensureInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ReconnectManager();
            }
        }
    }

    private ReconnectManager() {
        init(ViHomeApplication.getAppContext());
    }

    /**
     * Order matters: timeoutHandler must exist before startReconnect calls prepareReconnect, and
     * the searcher before any local reconnect calls startSearch.
     */
    private void init(Context context) {
        this.context = context;
        initSearcher();
        initRequestManager();
        initLoginListener();
        initHandler();
    }


    /**
     * Search results decide the local path. If the current uid is absent from the LAN, the action
     * either ends with a failure, switches to the server, or reports the stored server result. If
     * the uid is found, a local hub key is requested, and onKeyResult(uid, key, result) continues.
     */
    private void initSearcher() {
        searcher = new BaseGatewaySearcher(context) {
            @Override
            public void onSearchResult(List<GatewayInfo> gatewayInfos) {
                DebugLog.getComm().info("gatewayInfos:" + gatewayInfos + "\n mCurrentReconnectAction:" + currentAction);
                synchronized (LOCK) {
                    // The set is rebuilt from this search only, so uids from an earlier search
                    // never count as found.
                    localFoundUids.clear();
                    if (gatewayInfos != null && !gatewayInfos.isEmpty()) {
                        if (localFoundUids == null) {
                            localFoundUids = new ConcurrentHashSet<>();
                        } else {
                            localFoundUids.clear();
                        }
                        for (GatewayInfo gatewayInfo : gatewayInfos) {
                            localFoundUids.add(gatewayInfo.uid);
                        }
                    }
                }

                // currentAction is read outside LOCK. Only its uid is compared with the freshly
                // built set.
                if (currentAction != null && currentAction.getUid() != null) {
                    final String uid = currentAction.getUid();
                    RequestConfig config = currentAction.getRequestConfig();
                    // 无法找到主机
                    if (!localFoundUids.contains(uid)) {
                        ThreadManager.getInstance().submitSocketTask(new Runnable() {
                            @Override
                            public void run() {
                                // The stale hub connection is closed on the socket thread instead
                                // of in this callback.
                                ConnectionManager.disconnect(uid);
                            }
                        });

                        // State 1 cannot fall back to the server, so the action ends here. It ends
                        // with 349 when its command passes UidUtil.isLocalCommand, otherwise with
                        // 258. The code is stored on the action before checkCallback removes it.
                        if (config != null && config.state == 1) {
                            int result;
                            if (canLocalReconnect(currentAction)) {
                                result = 349;
                            } else {
                                result = 258;
                            }
                            DebugLog.getComm().warn("Could not found " + uid + " at local and can not switch to server,checkCallback now.");
                            currentAction.setReconnectHubResult(result);
                            checkCallback(uid, result, false);
                        } else if (config != null && config.originalTarget == 0) {
                            DebugLog.getComm().warn("Could not found " + uid + " at local,try to server");
                            setActionTarget(currentAction, 1);
                            currentAction.setCurrentTarget(1);
                            if (!config.isNoNeedNetwork) {
                                SocketModeStore.setSocketMode(context, uid, 1);
                            }
                            // If the server is already connected and the user status is 0, no new
                            // login is needed and the action succeeds with 0. Otherwise the server
                            // path starts through dispatchReconnect with canCallNow false.
                            if (isServerLoggedIn()) {
                                DebugLog.getCommAlt().info("Found app has been connected server,callback now.");
                                checkCallback(uid, 0, false);
                            } else {
                                dispatchReconnect(currentAction, uid, false);
                            }
                        } else {
                            // Reached when the action began on the server and came here after a
                            // server failure. It reports the server result that onKeyResult(key,
                            // result) saved earlier.
                            DebugLog.getCommAlt().warn("服务器、本地均重连失败，回调重连结果");
                            checkCallback(uid, currentAction.getReconnectServerResult(), false);
                        }
                    } else {
                        DebugLog.getCommAlt().info("本地搜索到主机" + uid + ",本地重连");
                        // A fresh local-only config, with only the no-network flag copied from the
                        // action. The hub key request therefore never goes through the server.
                        RequestConfig onlyLocalConfig = RequestConfig.getOnlyLocalConfig();
                        onlyLocalConfig.isNoNeedNetwork = config.isNoNeedNetwork;
                        // The listener is registered just before the request. onKeyResult removes
                        // it again when the result arrives.
                        requestManager.addHubKeyListener(ReconnectManager.this);
                        requestManager.requestHubKey(uid, true, onlyLocalConfig);
                    }
                } else {
                    DebugLog.getCommAlt().error("mCurrentReconnectAction is null or uid is empty.mCurrentReconnectAction:" + currentAction);
                }
            }
        };
    }

    /**
     * True only for a non-null action whose command passes UidUtil.isLocalCommand. It picks 349
     * over the generic failure code when a local-only action cannot reach its hub.
     */
    private boolean canLocalReconnect(ReconnectAction action) {
        return action != null && UidUtil.isLocalCommand(action.getCommand());
    }

    private void initRequestManager() {
        requestManager = ServerKeyManager.getInstance(context);
    }

    /**
     * Hub login results end the action with isLocal true. Server login results always end it for
     * the current action's uid, not the userId passed in. On success they first report the phone
     * token and query gateway online status.
     */
    private void initLoginListener() {
        loginListener = new LoginRequest(context) {
            @Override
            public void onHubLoginResult(String uid, int result) {
                DebugLog.getComm().debug("uid:" + uid + ",result:" + result);
                // Goes straight to checkCallback, which drops the result unless uid matches the
                // current action.
                checkCallback(uid, result, true);
            }

            @Override
            public void onServerLoginResult(String userId, int result) {
                DebugLog.getComm().debug("userId:" + userId + ",result:" + result + ",mLocalFoundUids:" + localFoundUids);
                if (result == 0) {
                    reportToken();
                    loginGateway();
                }
                // The callback carries a userId, not a hub uid, so the current action's uid is
                // used to match it in checkCallback.
                if (currentAction != null && currentAction.getUid() != null) {
                    checkCallback(currentAction.getUid(), result, false);
                } else {
                    DebugLog.getComm().error("mCurrentReconnectAction:" + currentAction);
                }
            }

            @Override
            protected void onHubUpgradeNeeded(String hub, boolean needed) {
                DebugLog.getCommAlt().warn(hub + " is reset.");
            }
        };
    }

    /**
     * Fire-and-forget token report; its result is only logged and does not affect the reconnect.
     */
    private void reportToken() {
        new PhoneTokenReporter(context) {
            @Override
            public void onTokenReportResult(int result) {
                DebugLog.getComm().debug("onTokenReportResult()-result=" + result);
            }
        }.startTokenReport();
    }

    /**
     * Requests online status for the current family after a server login. stopProcessResult is
     * called once the result has gone through the default handling.
     */
    private void loginGateway() {
        new GatewayOnlineStatusRequest() {
            @Override
            protected void onOnlineStatusResult(int result, Map<String, Integer> map) {
                super.onOnlineStatusResult(result, map);
                stopProcessResult();
            }
        }.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    private void initHandler() {
        // Fires only when an action runs past TIMEOUT without any callback reaching notifyAction,
        // because notifyAction cancels the pending message.
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_TIMEOUT) {
                    DebugLog.getComm().error("Reconnect timeout.\nmCurrentReconnectAction:" + currentAction);
                    if (currentAction != null && currentAction.getUid() != null) {
                        // Ends the current action with 322. Through checkCallback this also
                        // settles matching queued actions and starts the next one.
                        checkCallback(currentAction.getUid(), 322, false);
                    } else {
                        DebugLog.getCommAlt().error(reconnectQueue);
                    }
                }
            }
        };
    }

    /**
     * Adds an action to the queue and starts it only when nothing is running. While another action
     * is queued or checkCallback is finishing one, the new action waits, and checkCallback later
     * takes it via peekFirstAction. Example: an empty queue with isCallingBack false starts the
     * action at once. A queue already holding A just appends B.
     */
    public void enqueueAction(ReconnectAction action) {
        boolean isEmpty;
        synchronized (LOCK) {
            RequestConfig config = action.getRequestConfig();
            if (config != null) {
                // A no-network action can only reach its hub locally, so a server target is
                // corrected to 0 here.
                if (config.isNoNeedNetwork && config.target != 0) {
                    DebugLog.getCommAlt().warn("不需要网络，但requestTarget为服务器，请求配置异常，重新修正。");
                    config.target = 0;
                }
                // originalTarget keeps the starting target. Later fallbacks compare against it to
                // decide whether switching to the other side is still allowed.
                config.originalTarget = config.target;
            }
            // Checked before the add, under the same lock that checkCallback uses to set
            // isCallingBack. This prevents two starts for one queue.
            isEmpty = reconnectQueue.isEmpty() && !isCallingBack;
            reconnectQueue.add(action);
            if (!isEmpty) {
                DebugLog.getComm().debug("Reconnect queue has reconnect action.\nAll reconnect actions are " + reconnectQueue.size());
                DebugLog.getCommAlt().debug("start-------加入重连队列");
                for (ReconnectAction ac : reconnectQueue) {
                    DebugLog.getCommAlt().debug(ac);
                }
                DebugLog.getCommAlt().debug("end---------加入重连队列");
            }
        }
        // Started outside LOCK, because startReconnect may call checkCallback, which takes LOCK
        // again and calls listeners.
        if (isEmpty) {
            startReconnect(action);
        }
    }

    /**
     * 启动重连动作。
     */
    private void startReconnect(ReconnectAction reconnectAction) {
        DebugLog.getComm().debug("reconnectAction:" + reconnectAction);
        int networkState = NetUtils.getNetworkState(context);
        // Network state 0 means no connection. onNetworkError ends every action that needs a
        // network with 319, and processing resumes with whatever is left at the queue head, which
        // may differ from the argument.
        boolean callNow = networkState == 0;
        if (callNow) {
            onNetworkError();
            ReconnectAction nextReconnectAction = peekFirstAction();
            DebugLog.getCommAlt().debug("网络异常，回调所有需要网络环境才能操作的重连动作。当前重连动作：" + nextReconnectAction);
            currentAction = nextReconnectAction;
            if (currentAction == null) {
                DebugLog.getComm().info("没有需要等待重连操作");
                return;
            }
        } else {
            currentAction = reconnectAction;
        }
        // From here on currentAction is the action being run, whichever branch set it.
        String uid = currentAction.getUid();
        RequestConfig requestConfig = currentAction.getRequestConfig();
        if (requestConfig == null) {
            DebugLog.getCommAlt().error("requestConfig is null.");
            // Without a RequestConfig no path can be chosen, so the action ends with 1 and the
            // next one starts.
            checkCallback(uid, 1, false);
            return;
        }
        int state = requestConfig.state;
        // Network state 2 with state 1 cannot reach the hub unless the action works without a
        // network. It ends with 349 for local commands, otherwise with 1.
        if (networkState == 2 && state == 1 && !requestConfig.isNoNeedNetwork) { // 移动网络下，当前请求只能与主机通信
            DebugLog.getCommAlt().debug("连接移动网络，但当前请求只能与主机通信，回调：仅限本地操作");
            checkCallback(uid, canLocalReconnect(currentAction) ? 349 : 1, false);
            return;
        }
        userAccount = UserPrefs.getLastLoginUserName(context);
        password = UserPrefs.getMd5Password(context, userAccount);
        // Type-0 reconnects need an account name, plus a password unless RegisterTypeCache gives
        // register type 8 for that account. If these are missing, the action ends with 12 before
        // any request goes out.
        if (currentAction.getReconnectType() == 0
                && (StringUtil.isEmpty(userAccount) || (StringUtil.isEmpty(password) && RegisterTypeCache.getRegisterType(userAccount) != 8))) {
            DebugLog.getCommAlt().warn("重连发现账号密码异常");
            checkCallback(uid, 12, false);
            return;
        }
        // The timeout is armed before any asynchronous request, so each started action ends either
        // through a callback or with 322.
        prepareReconnect();
        boolean canCallNow = canCallbackNow(networkState, requestConfig);
        // canCallbackNow true gives target 0 (local) and false gives target 1 (server). setTarget
        // writes both target and originalTarget, replacing the value recorded in enqueueAction.
        setTarget(canCallNow ? 0 : 1);
        dispatchReconnect(currentAction, uid, canCallNow);
    }

    /**
     * Prefers the command's RequestConfig when the action has a command and stores it back on the
     * action. After this call the action and its command share the config just changed.
     */
    private void setTarget(int target) {
        if (currentAction != null) {
            RequestConfig requestConfig;
            Command command = currentAction.getCommand();
            if (command != null) {
                requestConfig = command.getRequestConfig();
            } else {
                requestConfig = currentAction.getRequestConfig();
            }
            if (requestConfig != null) {
                requestConfig.target = target;
                requestConfig.originalTarget = target;
                currentAction.setRequestConfig(requestConfig);
            } else {
                DebugLog.getCommAlt().error("requestConfig is null.");
            }
        }
    }

    /**
     * A null queue counts as empty. onNetworkError uses this to decide whether the found-uid set
     * can be cleared.
     */
    private boolean isQueueEmpty() {
        synchronized (LOCK) {
            return reconnectQueue == null || reconnectQueue.isEmpty();
        }
    }

    /**
     * Picks one of four entry points. On the local side it uses a hub heartbeat when isSameSsid
     * holds, else a key request or LAN search. On the server side it uses a server heartbeat when
     * the server is connected and the user is logged in, else a full server reconnect.
     */
    private void dispatchReconnect(ReconnectAction reconnectAction, String uid, boolean canCallNow) {
        if (canCallNow) { // 本地重连
            if (isSameSsid(context, uid)) { // 连接同一个wifi并发送心跳
                testHubHeartbeat(reconnectAction, uid);
            } else {
                checkLocalReconnect(reconnectAction, uid);
            }
        } else {
            if (canConnectLocal()) { // 连上服务器并已经登录服务器
                testServerHeartbeat(reconnectAction, uid);
            } else {
                reconnectToServer(reconnectAction);
            }
        }
    }

    /**
     * Checks an existing hub link with a local-only heartbeat. Success stores socket mode 0 and
     * ends the action as local. Any other result falls back to checkLocalReconnect.
     */
    private void testHubHeartbeat(final ReconnectAction action, final String uid) {
        DebugLog.getCommAlt().info("Test hub heartbeat is ok?");
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.state = 1;
        requestConfig.type = 2;
        requestConfig.target = 0;
        if (action != null && action.getRequestConfig() != null) {
            requestConfig.isNoNeedNetwork = action.getRequestConfig().isNoNeedNetwork;
        }
        new HeartbeatRequest(context) {
            @Override
            public void onHeartbeatResultForUid(int result, final String reUid) {
                super.onHeartbeatResultForUid(result, reUid);
                DebugLog.getCommAlt().debug("reUid:" + reUid + ",result:" + result);
                // The one-shot request unregisters itself before acting, so later heartbeat events
                // do not reach this instance again.
                unregisterEvent(this);
                if (result == 0) {
                    SocketModeStore.setSocketMode(mContext, reUid, 0);
                    checkCallback(reUid, result, true);
                } else {
                    checkLocalReconnect(action, reUid);
                }
            }
        }.sendHeartbeatTo(uid, requestConfig);
    }

    /**
     * Checks the existing server session with a server-only heartbeat. Success reports the token,
     * stores socket mode 1 for a non-empty uid and ends the action with 0. Failure starts a full
     * server reconnect.
     */
    private void testServerHeartbeat(final ReconnectAction action, final String uid) {
        DebugLog.getCommAlt().info("Test server heartbeat is ok ?");
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.state = 2;
        requestConfig.type = 2;
        requestConfig.target = 1;
        new HeartbeatRequest(context) {
            @Override
            public void onHeartbeatResult(int result) {
                super.onHeartbeatResult(result);
                DebugLog.getCommAlt().debug("result:" + result + ",uid:" + uid);
                unregisterEvent(this);
                if (result == 0) {
                    reportToken();
                    if (!TextUtils.isEmpty(uid)) {
                        SocketModeStore.setSocketMode(mContext, uid, 1);
                    }
                    checkCallback(uid, result, false);
                } else {
                    reconnectToServer(action);
                }
            }
        }.sendHeartbeat(requestConfig);
    }

    /**
     * Decided only by DataCleaner.isDeviceDeletable for this uid. dispatchReconnect and the
     * server-failure fallback both rely on it.
     */
    public boolean isSameSsid(Context context, String uid) {
        return DataCleaner.isDeviceDeletable(context, uid);
    }

    /**
     * True only when the server connection is up and the session reports the current user as
     * logged in. dispatchReconnect then tries a server heartbeat instead of a new login.
     */
    public boolean canConnectLocal() {
        return ConnectionManager.isServerConnected() && SessionManager.getInstance(context).isCurrentUserLoggedIn();
    }

    /**
     * True while a timeout is pending, the queue is not empty and the current action targets the
     * server. Outside callers can use it to tell that a server reconnect is in progress.
     */
    public boolean isReconnectingToServer() {
        synchronized (LOCK) {
            return hasTimeoutMessage()
                    && !reconnectQueue.isEmpty()
                    && currentAction != null
                    && currentAction.getRequestConfig() != null
                    && currentAction.getRequestConfig().target == 1;
        }
    }

    /**
     * Moves the action to target 0 and starts the local path. A local-only action that needs a
     * network and has no Wi-Fi ends with 349 or 1. Otherwise loginType is set to 0, and a
     * no-network action requests its hub key directly while any other action first searches the
     * LAN.
     */
    private void checkLocalReconnect(ReconnectAction reconnectAction, String uid) {
        if (reconnectAction != null) {
            setActionTarget(reconnectAction, 0);
            reconnectAction.setCurrentTarget(0);
            if (!reconnectAction.getRequestConfig().isNoNeedNetwork
                    && !NetUtils.isWifiConnected(context) && reconnectAction.getRequestConfig().state == 1) {
                DebugLog.getCommAlt().debug("设置了仅限本地操作，但当前网络非wifi或者网线，结束重连");
                checkCallback(uid, canLocalReconnect(reconnectAction) ? 349 : 1, false);
            } else {
                reconnectAction.setLoginType(0);
                if (reconnectAction.getRequestConfig().isNoNeedNetwork) {
                    requestManager.addHubKeyListener(ReconnectManager.this);
                    requestManager.requestHubKey(uid, true, RequestConfig.getOnlyLocalConfig(true));
                } else {
                    startSearch();
                }
            }
        } else {
            DebugLog.getCommAlt().warn("reconnectAction is null.uid:" + uid);
        }
    }

    /**
     * Moves the action to target 1 and registers for the server key result. Reconnect type 1 asks
     * for the key only, and onKeyResult(key, result) ends the action with that result. Other types
     * go on to a server login.
     */
    private void reconnectToServer(ReconnectAction reconnectAction) {
        if (currentAction != null) {
            requestManager.addServerKeyListener(this);
            setActionTarget(reconnectAction, 1);
            reconnectAction.setCurrentTarget(1);
            if (currentAction.getReconnectType() == 1) {
                requestManager.requestServerKey(userAccount, false, false);
            } else {
                startServerLogin();
            }
        }
    }

    /**
     * Changes only target and leaves originalTarget alone, so later fallbacks still know the side
     * the action started on.
     */
    private void setActionTarget(ReconnectAction reconnectAction, int target) {
        RequestConfig requestConfig = reconnectAction.getRequestConfig();
        if (requestConfig != null) {
            requestConfig.target = target;
        } else {
            DebugLog.getCommAlt().warn("requestConfig is null." + reconnectAction);
        }
    }

    private ReconnectAction peekFirstAction() {
        synchronized (LOCK) {
            return !reconnectQueue.isEmpty() ? reconnectQueue.getFirst() : null;
        }
    }

    /**
     * 根据网络状态以及当前state判断是否走本地重连。
     *
     * @param networkState  网络状态。
     * @param requestConfig requestConfig中的state字段作为重连状态的标示。
     * @return true-表示走本地重连，否则走服务器重连。
     */
    private boolean canCallbackNow(int networkState, RequestConfig requestConfig) {
        // State 1 always picks local and state 2 always picks server. State 0 picks local for
        // no-network actions, or for target 0 on network state 1. Example: state 0, target 0 and
        // network state 2 give false, so the action goes to the server. Any other state value also
        // gives false.
        int state = requestConfig.state;
        boolean canCallNow = false;
        if (state == 1) {
            canCallNow = true;
        } else if (state == 2) {
            canCallNow = false;
        } else if (state == 0) {
            canCallNow = (requestConfig.isNoNeedNetwork || (requestConfig.target == 0 && networkState == 1));
        }
        return canCallNow;
    }

    /**
     * 搜索局域网内的网关。
     */
    private void startSearch() {
        // Clearing before the search means a result check made before onSearchResult fills the set
        // finds nothing.
        synchronized (LOCK) {
            localFoundUids.clear();
        }
        searcher.startSearch();
    }

    /**
     * Starts the server login path with a server key request. The key result then leads to
     * sendLogin in onKeyResult(key, result). It differs from the key-only request in
     * reconnectToServer by the second argument.
     */
    private void startServerLogin() {
        DebugLog.getComm().trace();
        requestManager.requestServerKey(userAccount, true, false);
    }

    /**
     * Hub key result. Results that arrive while the action is remote-only (state 2) or currently
     * targets the server are ignored as stale, and the hub listener stays registered in that case.
     * On success the hub or remote login is sent. On failure the code retries or falls back
     * depending on loginType, Wi-Fi, state and originalTarget.
     */
    @Override
    public void onKeyResult(String uid, String key, int result) {
        DebugLog.getComm().debug("uid:" + uid + ",result:" + result + ",key:" + key);
        if (currentAction == null) {
            DebugLog.getComm().error("mCurrentReconnectAction is null");
            return;
        }
        RequestConfig config = currentAction.getRequestConfig();
        if (config != null) {
            if (config.state == 2) { // 远程状态，不需要本地请求钥匙信息
                DebugLog.getCommAlt().error("当前重连action仅仅支持远程操作，不处理申请网关密钥结果。" + currentAction);
                return;
            }
            if (config.target != 0) {
                DebugLog.getCommAlt().error("当前重连action正在跟服务器通信，不处理申请网关密钥结果。" + currentAction);
                return;
            }
        }
        // Removing the hub listener here stops a later hub key result from being handled for the
        // next action.
        toggleListeners(true); // 收到网关密钥结果后移除监听
        // A failed hub key marks this uid's socket mode as server (1), except for no-network
        // actions.
        if (result != 0 && config != null && !config.isNoNeedNetwork) {
            SocketModeStore.setSocketMode(context, uid, 1);
        }
        int loginType = currentAction.getLoginType();
        if (result == 0) { // 登录主机
            // Credentials are read again because they may have changed since startReconnect.
            userAccount = UserPrefs.getLastLoginUserName(context);
            password = UserPrefs.getMd5Password(context, userAccount);
            LoginParam param = LoginParam.getLoginHubParam(uid, userAccount,
                    password, FamilyManager.getCurrentFamilyId());
            RequestConfig requestConfig;
            // LoginParam decides whether this is a hub login, which gets a local-only config with
            // the action's no-network flag, or a login that goes out through the server.
            if (param.isLoginHub()) { // 登录主机
                requestConfig = RequestConfig.getOnlyLocalConfig(); // 仅限本地
                if (currentAction.getRequestConfig() != null) {
                    requestConfig.isNoNeedNetwork = currentAction.getRequestConfig().isNoNeedNetwork;
                }
            } else {
                requestConfig = RequestConfig.getOnlyRemoteConfig();
            }
            loginListener.sendLogin(param, requestConfig);
        } else { // 请求网关key错误
            // loginType 1 means the key request did not come from a fresh search. With Wi-Fi the
            // LAN is searched again and loginType is reset to 0, so a second failure takes the
            // else branch and does not loop.
            if (loginType == 1) {
                DebugLog.getComm().warn("Request " + uid + " key is failed,try do search ");
                if (NetUtils.isWifiConnected(context)) { // 连接wifi时重新搜索网关
                    currentAction.setLoginType(0);
                    startSearch();
                } else {
                    // Without Wi-Fi a local-only action ends here with 349 or 1.
                    if (config.state == 1) {
                        checkCallback(uid, canLocalReconnect(currentAction) ? 349 : 1, false);
                    } else if (!isServerLoggedIn()) {
                        // Only an action that started locally may switch to the server. One that
                        // started on the server has already failed there, so it ends with 1.
                        if (config.originalTarget == 0) { // 走服务器
                            DebugLog.getComm().warn("Request " + uid + " key fail and user not login server,try server.");
                            setActionTarget(currentAction, 1); // 重新设置目标为服务器
                            currentAction.setCurrentTarget(1);
                            dispatchReconnect(currentAction, uid, false);
                        } else {
                            DebugLog.getCommAlt().warn("服务器、本地均重连失败，回调重连结果");
                            checkCallback(uid, 1, false);
                        }
                    } else {
                        // Reached when the server is already logged in. The action then ends with
                        // success 0 even though the hub key failed.
                        DebugLog.getComm().warn("Request " + uid + " key fail and server is not login,checkCallback fail now.");
                        checkCallback(uid, 0, false);
                    }
                }
            } else {
                // State 0 may use either side. It switches to the server when it started locally
                // and the server is not logged in. It succeeds with 0 when the server is already
                // logged in. Otherwise it ends with 1.
                if (config.state == 0) { // 本地远程
                    if (!isServerLoggedIn()) {
                        if (config.originalTarget == 0) { // 走服务器
                            DebugLog.getComm().warn("Request " + uid + " key fail and user not login server,try server.");
                            setActionTarget(currentAction, 1); // 重新设置目标为服务器
                            currentAction.setCurrentTarget(1);
                            dispatchReconnect(currentAction, uid, false);
                        } else {
                            DebugLog.getComm().warn("Request " + uid + " key fail and server is not login,checkCallback fail now");
                            checkCallback(uid, 1, false);
                        }
                    } else {
                        DebugLog.getComm().info("Request " + uid + " key fail but user has been logined server,checkCallback success now.");
                        checkCallback(uid, 0, false);
                    }
                } else {
                    // Local-only actions (state 1) pass the key failure code straight to their
                    // listener.
                    checkCallback(uid, result, false);
                }
            }
        }
    }

    /**
     * 跟服务器请求秘钥结果回调。
     *
     * @param key    密钥。
     * @param result 请求服务器的结果。
     */
    @Override
    public void onKeyResult(String key, int result) {
        DebugLog.getComm().debug("server result:" + result + ",key:" + key);
        if (currentAction == null) {
            DebugLog.getComm().error("mCurrentReconnectAction is null");
            return;
        }
        RequestConfig config = currentAction.getRequestConfig();
        if (config != null) {
            if (config.state == 1) {
                DebugLog.getCommAlt().error("当前重连action仅仅支持本地操作，不处理申请服务器密钥结果。" + currentAction);
                return;
            }
            if (config.target != 1) {
                DebugLog.getCommAlt().error("当前重连action正在跟网关通信，不处理申请服务器密钥结果。" + currentAction);
                return;
            }
        }
        // Removing the server listener here stops a later server key result from reaching the next
        // action.
        toggleListeners(false); // 收到服务器密钥结果后移除监听
        // Saved before any fallback, because onSearchResult reports this value when the local
        // attempt also fails.
        currentAction.setReconnectServerResult(result);
        String uid = currentAction.getUid();
        // Key-only reconnects end with the key result and no login.
        if (currentAction.getReconnectType() == 1) {
            checkCallback(uid, result, false);
        } else {
            if (result == 0) {
                userAccount = UserPrefs.getLastLoginUserName(context);
                password = UserPrefs.getMd5Password(context, userAccount);
                LoginParam loginParam = LoginParam.getLoginServerParam(userAccount,
                        password, FamilyManager.getCurrentFamilyId());
                // The server login result arrives in onServerLoginResult, which ends the action.
                loginListener.sendLogin(loginParam);
            } else if (config != null) {
                if (NetUtils.isWifiConnected(context)
                        && config.state == 0
                        && config.originalTarget == 1) { // 本地远程
                    DebugLog.getCommAlt().debug("连接wifi且允许本地重连，当重连服务器失败时尝试本地重连");
                    // Same check as isSameSsid. When it holds, the action ends as a local success
                    // with socket mode 0 and no key request. Otherwise the full local path runs.
                    if (DataCleaner.isDeviceDeletable(context, uid)) {
                        SocketModeStore.setSocketMode(context, uid, 0);
                        checkCallback(uid, 0, true);
                    } else {
                        checkLocalReconnect(currentAction, uid);
                    }
                } else {
                    checkCallback(uid, result, false);
                }
            } else {
                DebugLog.getCommAlt().error("requestConfig is null,stop reconnect.");
            }
        }
    }

    /**
     * True only when the server connection is up and UserPrefs reports status 0 for the last read
     * userAccount.
     */
    private boolean isServerLoggedIn() {
        return ConnectionManager.isServerConnected()
                && UserPrefs.getUserStatus(context, userAccount) == 0;
    }

    /**
     * Removes any pending message first, so only one timeout per started action is ever pending.
     */
    private void prepareReconnect() {
        cancelTimeout();
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT * 1000L);
    }

    private boolean hasTimeoutMessage() {
        return timeoutHandler.hasMessages(MSG_TIMEOUT);
    }

    /**
     * Removes every callback and message on this handler, not only MSG_TIMEOUT.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops the search, pending key and login requests and the timeout, removes both key listeners
     * and empties the queue. Queued actions get no listener callback.
     */
    public void cancel() {
        DebugLog.getCommAlt().error("取消所有重连");
        if (searcher != null) {
            searcher.stopSearch();
        }
        requestManager.cancelAllRequests();
        toggleListeners(true);
        toggleListeners(false);
        if (loginListener != null) {
            loginListener.cancelAll();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        clearQueue();
    }

    /**
     * true removes the hub key listener and false removes the server key listener. cancel calls it
     * both ways.
     */
    private void toggleListeners(boolean hubListener) {
        if (requestManager != null) {
            if (hubListener) {
                requestManager.removeHubKeyListener(this);
            } else {
                requestManager.removeServerKeyListener(this);
            }
        }
    }

    /**
     * 清空重连队列及本地搜索到的主机。
     */
    public void clearQueue() {
        synchronized (LOCK) {
            reconnectQueue.clear();
            localFoundUids.clear();
        }
    }

    /**
     * 网络异常时，回调并移除需要网络环境才能操作的重连动作。
     */
    private void onNetworkError() {
        DebugLog.getComm().debug("Net error,callback now");
        synchronized (LOCK) {
            if (reconnectQueue != null && !reconnectQueue.isEmpty()) {
                List<ReconnectAction> actions = new ArrayList<>();
                // Matching actions are collected first and removed afterwards, because removing
                // from the LinkedList during the for-each would throw
                // ConcurrentModificationException.
                for (ReconnectAction reconnectAction : reconnectQueue) {
                    if (reconnectAction != null) {
                        // Only actions whose needsNoNetwork() returns false are ended with 319.
                        // The others stay queued and can still reach their hub.
                        if (!reconnectAction.needsNoNetwork()) {
                            actions.add(reconnectAction);
                        }
                    }
                }
                if (CollectionUtil.isNotEmpty(actions)) {
                    for (ReconnectAction reconnectAction : actions) {
                        notifyAction(reconnectAction, 319, false);
                        reconnectQueue.remove(reconnectAction);
                    }
                }
            }
        }
        // Found uids are kept while actions remain, because they may still be needed; once the
        // queue is empty they are cleared.
        if (isQueueEmpty()) {
            localFoundUids.clear();
        }
    }

    /**
     * 回调当前重连动作的结果，并回调队列中其它符合条件的重连动作，然后开始下一个重连动作。
     * <p>
     * 调用的地方：
     * 1.请求服务器秘钥的结果:
     * onKeyResult(key, result)
     * 2.请求本地秘钥的结果:
     * onKeyResult
     * 3.局域网搜索设备结果:
     * onSearchResult
     * 4.心跳包:
     * onHeartbeatResult
     * 5.服务器登录结果:
     * onServerLoginResult
     * 6.网关登录结果：
     * onHubLoginResult
     * </p>
     *
     * @param uid     主机uid
     * @param result  回调结果
     * @param isLocal 是否本地重连
     */
    private void checkCallback(String uid, int result, boolean isLocal) {
        DebugLog.getComm().debug("Before checkCallback " + uid + " reconnect result is " + result + ",isLocal:" + isLocal + "\nmCurrentReconnectAction:" + currentAction);
        if (currentAction == null) {
            return;
        }
        String curUid = currentAction.getUid();
        if (curUid == null || !curUid.equals(uid)) {
            DebugLog.getComm().error("checkCallback object is error.curUid:" + curUid + ",uid:" + uid);
            return;
        }
        int networkState = NetUtils.getNetworkState(context);
        synchronized (LOCK) {
            isCallingBack = true;
            if (!reconnectQueue.isEmpty()) {
                try {
                    DebugLog.getCommAlt().debug("start-----------回调重连结果前队列");
                    for (ReconnectAction ac : reconnectQueue) {
                        DebugLog.getCommAlt().debug(ac);
                    }
                    DebugLog.getCommAlt().debug("end-------------回调重连结果前队列");
                    // Assumes the queue head is currentAction, which holds because actions start
                    // only from the head or when the queue was empty.
                    reconnectQueue.removeFirst();
                } catch (Exception e) {
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
        // Without a network, a failure of an action that needs one is reported as 319. Example:
        // result 1 while network state is 0 gives the listener 319. A success (0) is passed
        // through unchanged.
        int calResult = result;
        if (currentAction.getRequestConfig() != null && currentAction.getRequestConfig().isNoNeedNetwork) {
            // 不需要网络，网络环境不能作为是否可以回调成功的判断条件。
        } else {
            if (calResult != 0 && networkState == 0) {
                calResult = 319;
            }
        }
        // notifyAction also cancels the timeout, so a late MSG_TIMEOUT cannot end the next action.
        notifyAction(currentAction, calResult, isLocal);
        // Purges the remaining actions that need a network before other actions are matched, so
        // they receive 319 and not the current result.
        if (networkState == 0) {
            onNetworkError();
        }
        synchronized (LOCK) {
            // Other actions get the raw result, not the remapped one. It runs under LOCK because
            // it iterates and edits the queue.
            callbackOtherActions(result, isLocal);
            // Whatever remains at the head becomes the next action. Its startReconnect call runs
            // outside LOCK.
            currentAction = peekFirstAction();
            isCallingBack = false;
        }
        if (currentAction != null) {
            startReconnect(currentAction);
        } else {
            DebugLog.getComm().info("没有需要等待重连操作。nextReconnectAction：" + currentAction);
        }
    }

    /**
     * Ends queued actions whose outcome the current result already decides. On success, state 1
     * takes state-1 actions with the same uid and no-network flag. State 2 takes every state 2 or
     * 0 action. Other states take, with the same no-network flag, state 1 or 0 actions with the
     * same uid when local, or state 2 or 0 actions when not. Failures use the matching rules
     * below. Example: a non-local state-0 failure with code 1 on Wi-Fi also ends a queued state-2
     * action for another uid, while a state-1 action for another uid stays queued.
     */
    private void callbackOtherActions(int result, boolean isLocal) {
        if (currentAction == null) {
            DebugLog.getCommAlt().error("mCurrentReconnectAction is null");
            return;
        }
        RequestConfig curRequestConfig = currentAction.getRequestConfig();
        if (curRequestConfig == null) {
            DebugLog.getCommAlt().error("curRequestConfig is null");
            return;
        }
        int state = curRequestConfig.state;
        String cUid = currentAction.getUid();
        ArrayList<ReconnectAction> actions = new ArrayList<>();
        if (result == 0) {
            if (state == 1) { // 找出相同uid和相同的state
                for (ReconnectAction reconnectAction : reconnectQueue) {
                    if (cUid.equals(reconnectAction.getUid())) {
                        RequestConfig requestConfig = reconnectAction.getRequestConfig();
                        if (requestConfig != null) {
                            if (requestConfig.state == state
                                    && curRequestConfig.isNoNeedNetwork == requestConfig.isNoNeedNetwork) {
                                actions.add(reconnectAction);
                            }
                        } else {
                            DebugLog.getCommAlt().error("requestConfig is null.");
                        }
                    }
                }
            } else if (state == 2) {
                for (ReconnectAction reconnectAction : reconnectQueue) {
                    RequestConfig requestConfig = reconnectAction.getRequestConfig();
                    if (requestConfig != null) {
                        int compareState = requestConfig.state;
                        if (compareState == 2 || compareState == 0) {
                            actions.add(reconnectAction);
                        }
                    } else {
                        DebugLog.getCommAlt().error("requestConfig is null.");
                    }

                }
                // 根据 1.uid是否相同 2.isLocal来处理回调。
            } else {
                for (ReconnectAction reconnectAction : reconnectQueue) {
                    String compareUid = reconnectAction.getUid();
                    RequestConfig requestConfig = reconnectAction.getRequestConfig();
                    if (requestConfig != null) {
                        int compareState = requestConfig.state;
                        if (curRequestConfig.isNoNeedNetwork == requestConfig.isNoNeedNetwork) {
                            if (isLocal) {
                                if (StringUtil.isSameUid(cUid, compareUid)
                                        && (compareState == 1 || compareState == 0)) {
                                    actions.add(reconnectAction);
                                }
                            } else {
                                if (compareState == 2 || compareState == 0) {
                                    actions.add(reconnectAction);
                                }
                            }
                        }
                    } else {
                        DebugLog.getCommAlt().error("requestConfig is null.");
                    }
                }
            }
        } else {
            // Read again here and not passed in from checkCallback, so it reflects the network at
            // matching time.
            int networkState = NetUtils.getNetworkState(context);
            boolean isNetError = networkState == 0;
            for (ReconnectAction action : reconnectQueue) {
                String uid = action.getUid();
                RequestConfig requestConfig = action.getRequestConfig();
                if (requestConfig != null) {
                    int compareState = requestConfig.state;
                    // 网络异常时，需要网络的重连动作一并回调
                    if (isNetError || result == 319) {
                        if (!requestConfig.isNoNeedNetwork) {
                            actions.add(action);
                            continue;
                        }
                    }
                    // A failed no-network action only takes down no-network actions for the same
                    // uid. Actions that need a network are matched separately.
                    if (curRequestConfig.isNoNeedNetwork) {
                        if (requestConfig.isNoNeedNetwork && StringUtil.isSameUid(cUid, uid)) {
                            actions.add(action);
                        }
                    } else {
                        if (!requestConfig.isNoNeedNetwork) {
                            if (state == 1) {
                                if (compareState == 1 && StringUtil.isSameUid(cUid, uid)) {
                                    actions.add(action);
                                }
                            } else if (state == 2) {
                                if (compareState == 2) {
                                    actions.add(action);
                                } else if (compareState == 0 && networkState == 2) {
                                    actions.add(action);
                                }
                            } else {
                                if (compareState == 2 || compareState == 0) {
                                    actions.add(action);
                                } else if (StringUtil.isSameUid(cUid, uid)) {
                                    actions.add(action);
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.getCommAlt().error("requestConfig is null.");
                }
            }
        }
        DebugLog.getComm().info("All other reconnect callback actions:" + actions.size());
        if (!actions.isEmpty()) {
            DebugLog.getCommAlt().debug("start----------回调的其他重连");
            for (ReconnectAction action : actions) {
                DebugLog.getCommAlt().debug(action);
            }
            DebugLog.getCommAlt().debug("end------------回调的其他重连");
            // Matches are collected first and removed after notification, so the queue is never
            // edited during its own iteration.
            for (ReconnectAction action : actions) {
                notifyAction(action, result, isLocal);
                try {
                    reconnectQueue.remove(action);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }

    /**
     * Cancels the timeout on every notification, including notifications for non-current actions
     * settled from the queue. Type-1 actions are sent to onReconnectProgress without the local
     * flag. All other types are sent to onReconnectFinish with isLocal.
     */
    private void notifyAction(ReconnectAction reconnectAction, int result, boolean isLocal) {
        cancelTimeout();
        if (reconnectAction != null && reconnectAction.getReconnectListener() != null) {
            ReconnectListener reconnectListener = reconnectAction.getReconnectListener();
            if (reconnectAction.getReconnectType() == 1) {
                reconnectListener.onReconnectProgress(reconnectAction, result);
            } else {
                reconnectListener.onReconnectFinish(reconnectAction, result, isLocal);
            }
        }
    }

}
