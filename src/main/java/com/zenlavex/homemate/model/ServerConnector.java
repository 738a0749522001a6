/*
 * Connects to the server or to a gateway over the socket layer and reports the outcome through a
 * RequestKeyEvent handled on the main thread. The connectServer entry points pick a host from the
 * last host, the per-user host or a resolver lookup. connectToHost then opens or reuses the server
 * socket, and requestServerConnection either sends the key command or posts a failure event.
 * sendRequest does the same for a given uid and records serialToUid so the handler can tell uid
 * replies from server replies. Work runs as ThreadManager socket tasks that share canceled,
 * reconnectSocket and serverIp with the calling thread.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.event.RequestKeyEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.NetworkStatusHelper;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;

/**
 * <p/>
 * 请求Server。
 */
public abstract class ServerConnector extends BaseRequest {
    /**
     * Volatile because the resolver callback reads it on another thread; cancel sets it, and
     * obtainHostAndConnect and sendRequest clear it.
     */
    private volatile boolean canceled = false;
    private ServerHostResolver hostCallback;
    /**
     * Latest reconnect flag; a pending resolver callback reads it when it fires, so a newer call
     * changes what that callback uses.
     */
    private boolean reconnectSocket;
    /**
     * Host known before the lookup; when a lookup succeeds with a different ip, a reconnect is
     * forced.
     */
    private String serverIp;
    /**
     * Serials sent by sendRequest, mapped to their uid; a reply whose serial is here goes to
     * onRequestResult, any other goes to onConnectResult.
     */
    private ConcurrentHashMap<Long, String> serialToUid = new ConcurrentHashMap<>();
    private Context context;
    private String deviceId;
    private String phoneInfo;
    private ThreadManager executor;

    public ServerConnector(Context context) {
        this.context = context;
        // The app version code, turned into a string, is passed as the device id argument of every
        // command built here.
        deviceId = AppUtils.getVersionCode(context) + "";
        phoneInfo = AppUtils.getManufacturer() + " " + AppUtils.getModel();
        this.serialToUid.clear();
        executor = ThreadManager.getInstance();
    }

    /**
     * Built lazily on first use and reused for every later lookup.
     */
    private void initHostCallback() {
        if (hostCallback == null) {
            hostCallback = new ServerHostResolver() {

                @Override
                public void onServerIpResult(final String userName, final String ip, final int result) {
                    DebugLog.getComm().debug("userName:" + userName + ",ip:" + ip + ",result:" + result + ",reConnectSocket:" + reconnectSocket);
                    // A cancel that happened during the lookup wins, and no connection attempt
                    // follows.
                    if (canceled) {
                        DebugLog.getComm().warn("Obtain server host has been canceled.");
                        return;
                    }
                    executor.submitSocketTask(new Runnable() {

                        @Override
                        public void run() {
                            // On success a reconnect happens if one was requested or if the ip
                            // changed; for example, an empty serverIp always forces reConnSocket
                            // to true.
                            if (result == 0) {
                                boolean reConnSocket = reconnectSocket;
                                if (TextUtils.isEmpty(serverIp) || !serverIp.equals(ip)) {//ServerIp changed?
                                    reConnSocket = true;
                                }
                                DebugLog.getCommAlt().debug("oldServerIp:" + serverIp + ",newIp:" + ip + ",reConnSocket:" + reConnSocket);
                                connectToHost(reConnSocket);
                            } else {
                                // Fallback order is the user's stored host, then the last host,
                                // then a fixed default; the chosen host is saved as both the last
                                // and the per-user host, and a reconnect is forced.
                                String curHost = AppDataHelper.getServerHost(context, userName);
                                if (TextUtils.isEmpty(curHost)) {
                                    curHost = AppDataHelper.getLastServerHost();
                                    DebugLog.getComm().warn("Could not obtain host,use last host " + curHost);
                                }
                                if (TextUtils.isEmpty(curHost)) {
                                    curHost = "203.0.113.11";
                                    DebugLog.getComm().warn("Could not obtain last host,use default host " + curHost);
                                }
                                AppDataHelper.setLastServerHost(curHost);
                                AppDataHelper.setServerHost(context, userName, curHost);
                                connectToHost(true);
                            }
                        }
                    });
                }
            };
        }
    }

    public void connectServer(boolean reConnectSocket) {
        reconnectSocket = reConnectSocket;
        String userName = UserPrefs.getLastLoginUserName(context);
        connectServerForUid(reConnectSocket, userName);
    }

    public void connectServerForUid(boolean reConnectSocket, String uid) {
        obtainHostAndConnect(reConnectSocket, uid, true);
    }

    public void obtainHostAndConnect(final boolean reConnectSocket, final String uid, final boolean obtainDomain) {
        reconnectSocket = reConnectSocket;
        canceled = false;
        // In mode 1 no socket work happens: a key event with result 1 is posted straight to this
        // instance's handler.
        if (AppConfig.mode == 1) {
            sendRequestKeyEvent();
        } else {
            ThreadManager.getInstance().submitSocketTask(new Runnable() {
                @Override
                public void run() {
                    UserPrefs.setUserStatus(context, uid, -1);
                    // The last host takes priority; the per-user host is used only when no last
                    // host is stored.
                    serverIp = AppDataHelper.getLastServerHost();
                    if (TextUtils.isEmpty(serverIp)) {
                        serverIp = AppDataHelper.getServerHost(context, uid);
                    }
                    // connectServer and connectServerForUid always pass obtainDomain true, so they
                    // always go through a lookup; connectToHost runs directly only when
                    // obtainDomain is false and a host is known.
                    if (obtainDomain || TextUtils.isEmpty(serverIp)) {
                        initHostCallback();
                        hostCallback.obtainServerIp(context, uid);
                    } else {
                        connectToHost(reConnectSocket);
                    }
                }
            });
        }
    }

    /**
     * 发送请求RequestKeyEvent
     */
    private void sendRequestKeyEvent() {
        // The command is built only to get a fresh serial; registering and recording that serial
        // lets needProcess accept the posted event, which then reaches onConnectResult with result
        // 1.
        Command command = RequestFactory.createCommand(context, "", deviceId, "", phoneInfo, "", null);
        registerEvent(this);
        synchronized (mSerials) {
            mSerials.add(command.getSerial());
        }
        RequestKeyEvent keyEvent = new RequestKeyEvent(0, command.getSerial(), 1, null, null);
        EventBus.getDefault().post(keyEvent);
    }

    private void connectToHost(boolean reConnectSocket) {
        // Starts at 258 unless the server socket is already up. For example, if the socket is
        // connected, no reconnect was asked for and the host is unchanged, connectServer is
        // skipped and result 0 goes on.
        int connectResult = 258;
        boolean connected = ConnectionManager.isServerConnected();
        if (connected) {
            connectResult = 0;
        }
        String curHost = AppDataHelper.getLastServerHost();
        if (!reConnectSocket && connectResult == 0) {
            // Even when a live connection exists, the socket is reopened if its remote host no
            // longer matches the last host.
            reConnectSocket = isServerHostChanged(curHost);
        }
        if (reConnectSocket || connectResult != 0) {
            connectResult = ConnectionManager.connectServer(curHost);
        }
        requestServerConnection(connectResult);
    }

    /**
     * Returns true only when a server session with a remote address exists and its host differs
     * from curHost; a missing session or any exception returns false, so the current connection is
     * kept.
     */
    private boolean isServerHostChanged(String curHost) {
        try {
            IoSession session = ConnectionManager.getSession("server");
            if (session != null) {
                InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
                if (address != null) {
                    String hostName = address.getHostName();
                    DebugLog.getCommAlt().debug("curServerHost:" + curHost + ",hostName:" + hostName);
                    return !StringUtil.isSameHost(curHost, hostName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void requestServerConnection(int connectResult) {
        String systemVersion = PhoneInfo.getOsVersion();
        String language = PhoneInfo.getLanguage(context);
        Command command = RequestFactory.createCommand(context, "", deviceId, systemVersion, phoneInfo, language, null);
        // On success the key command goes to the server with state 2 and target 1. On failure the
        // connect result is posted as a key event under a recorded serial, so the handler still
        // reports it.
        if (connectResult == 0) {//server connect
            command.setUid("server");
            RequestConfig config = command.getConfig();
            config.state = 2;
            config.target = 1;
            doRequestAsync(context, this, command);
        } else {
            DebugLog.getComm().error("Fail to connect server,connectResult:" + connectResult);
            registerEvent(this);
            synchronized (mSerials) {
                mSerials.add(command.getSerial());
            }
            RequestKeyEvent keyEvent = new RequestKeyEvent(0, command.getSerial(), connectResult, null, null);
            EventBus.getDefault().post(keyEvent);
        }
    }

    /**
     * 连接Gateway|Server。
     *
     * @param uid    gatewayId | server
     * @param config 请求配置
     */
    public void sendRequest(final String uid, RequestConfig config) {
        DebugLog.getComm().debug("uid:" + uid);
        // Clears a previous cancel, so a cancelled instance can be used again.
        canceled = false;
        final String systemVersion = PhoneInfo.getOsVersion();
        final Command command = RequestFactory.createCommand(context, uid, deviceId, systemVersion, phoneInfo, PhoneInfo.getLanguageName(context), config);
        executor.submitSocketTask(new Runnable() {
            @Override
            public void run() {
                UserPrefs.setUserStatus(context, uid, -1);
                int connectResult = ConnectionManager.connect(uid);
                final long serial = command.getSerial();
                // The uid is recorded before either branch, so a success reply or a failure event
                // both end in onRequestResult for this uid.
                synchronized (mSerials) {
                    serialToUid.put(serial, uid);
                }
                if (connectResult == 0) {//gateway/server connect
                    command.setUid(uid);
                    RequestConfig config = command.getConfig();
                    // The direct uid path uses state 1 and target 0, unlike the server path's 2
                    // and 1.
                    config.state = 1;
                    config.target = 0;
                    doRequestAsync(context, ServerConnector.this, command);
                } else {
                    // When the network is unavailable, any connect failure is reported as 319
                    // instead of the socket layer's code.
                    if (!NetUtils.isNetworkAvailable(context)) {
                        connectResult = 319;
                    }
                    DebugLog.getComm().error("Fail to connect " + uid + ",connectResult:" + connectResult);
                    registerEvent(ServerConnector.this);
                    synchronized (mSerials) {
                        mSerials.add(command.getSerial());
                    }
                    RequestKeyEvent keyEvent = new RequestKeyEvent(0, serial, connectResult, null, null);
                    EventBus.getDefault().post(keyEvent);
                }
            }
        });
    }

    /**
     * Stops a pending resolver callback from connecting, stops listening and tracking serials, and
     * forgets which serials belonged to which uid.
     */
    public void cancel() {
        canceled = true;
        unregisterEvent(this);
        stopRequest();
        serialToUid.clear();
    }

    public final void onEventMainThread(RequestKeyEvent event) {
        DebugLog.getComm().debug("event:" + event);
        long reSerial = event.getSerial();
        // Only command 0 replies for a serial this instance sent are handled.
        if (!needProcess(reSerial) || event.getCmd() != 0) {
            DebugLog.getComm().error("Serial not equal." + "reSerial:" + reSerial + ",serials:" + mSerials);
            return;
        }
        stopRequest(reSerial);
        synchronized (this) {
            if (serialToUid.containsKey(reSerial)) {
                // Removing the entry here means each uid serial is reported at most once.
                String uid = serialToUid.remove(reSerial);
                SessionPrefs.saveGatewaySessionId(uid, event.getSessionId());
                if (event.getResult() != 0) {
                    // A failed uid request switches that uid's socket mode to 1.
                    SocketModeStore.setSocketMode(context, uid, 1);
                }
                onRequestResult(uid, event.getResult(), event.getKey());
            } else {
                SessionPrefs.saveServerSessionId(event.getSessionId());
                // The event's key is passed as the second argument; the network status is
                // refreshed only when the event reports success.
                onConnectResult(event.getResult(), event.getKey());
                if (event.isSuccess()) {
                    NetworkStatusHelper.updateNetworkStatus();
                }
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long reSerial, int resultCode) {
        DebugLog.getComm().error("uid:" + uid + ",serial:" + reSerial + ",errorCode:" + resultCode);
        RequestKeyEvent requestKeyEvent = new RequestKeyEvent(0, reSerial, resultCode, null, null);
        // When not registered, the handler is called directly, so the error still reaches the
        // subclass if needProcess accepts the serial.
        if (isRegisterEvent(this)) {
            DebugLog.getComm().info("EventBus has been register this event." + "uid:" + uid + ",serial:" + reSerial + ",errorCode:" + resultCode);
            EventBus.getDefault().post(requestKeyEvent);
        } else {
            DebugLog.getComm().warn("No register this EventBus." + "uid:" + uid + ",serial:" + reSerial + ",errorCode:" + resultCode);
            onEventMainThread(requestKeyEvent);
        }
    }

    /**
     * Receives the server result and the event's key.
     */
    public abstract void onConnectResult(int result, String sessionId);

    /**
     * The first argument is the uid taken from serialToUid, and the second is the event result.
     */
    public abstract void onRequestResult(String cmd, int result, String sessionId);
}
