/*
 * Runs asynchronous command requests, one per serial, and hands each outcome to subclass hooks on
 * the main thread. doRequestAsync registers the instance on the default EventBus, records the
 * command under its serial and starts a RetryScheduler. The scheduler's onAttempt writes the bytes
 * through ConnectionManager, and its onExhausted handles the timeout. Failed sends may go to
 * ReconnectManager, and result 41 may wait for a load broadcast; both paths come back into
 * doRequestAsync. Replies reach onEventBackgroundThread, which filters by pending serial and cmd,
 * stops that serial and posts the event through a main-looper Handler. Three per-instance maps
 * (pending serials, serial to command, serial to timer) are shared by every path, and
 * stopRequest(long) clears one serial from all of them.
 */
package com.zenlavex.homemate.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.RequestConf;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadManager;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.core.message.MessageHandler;
import com.zenlavex.homemate.core.message.UdpChannel;
import com.zenlavex.homemate.core.reconnect.ReconnectAction;
import com.zenlavex.homemate.core.reconnect.ReconnectCounter;
import com.zenlavex.homemate.core.reconnect.ReconnectListener;
import com.zenlavex.homemate.core.reconnect.ReconnectManager;
import com.zenlavex.homemate.core.serial.SerialTracker;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.LoadEvent;
import com.zenlavex.homemate.model.base.CommandRegistry;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.base.RetryScheduler;
import com.zenlavex.homemate.model.control.RequestCommandCallback;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.record.CommandFilter;
import com.zenlavex.homemate.record.CommandRecorder;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BroadcastSender;
import com.zenlavex.homemate.util.KeyCodeUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.searchgateway.cache.GatewayIpCache;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.util.ConcurrentHashSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本请求类<br/><br/>
 *
 * 子类的使用：
 * 自定义一个子类（BaseRequest）、new出来，
 * 为其设置listener（setEventDataListener）（可选）、调用request（发起请求）；
 * 需要在某个时机调用stopRequest或stopProcessResult停止对结果的监听。<br/>
 *
 * 子类要处理的内容：
 * 1、request，请求，结果返回时在onEventBackgroundThread中会调用{@link #isProcessResult(BaseEvent)}判断是否需要继续处理结果；<br/>
 * 2、onBackgroundThreadSuccessResult，请求成功时在子线程要处理的内容（可选）;<br/>
 * 3、onMainThreadSuccessResult，请求成功后将结果返回给主线程需要处理的（在此方法中调用listener回调）（可选）;<br/>
 * 4、onMainThreadFailResult，请求失败后将结果返回给主线程需要处理的，{@link #callbackFail(int)}、
 * {@link #callbackFail(int, long, int)}将结果传递到此方法（在此方法中调用listener回调）。<br/><br/>
 *
 * 需要缓存的相关数据，及方法：<br/>
 * 1、{@link #mSerials}，发起请求时调用{@link #saveSerial(long)}加入到容器(ConcurrentHashSet)中。<br/>
 * 2、{@link #mSerialCommands}，当发起请求把serial和对应的command（唯一）保存到容器中。<br/>
 * 3、{@link #requestTimers}，当发起请求把serial和对应的timer（唯一）保存到容器中。<br/><br/>
 *
 * 请求流程的重要方法：<br/>
 * 1、{@link #doRequestAsync(Context, BaseRequest, Command)}，请求入口方法<br/>
 * 2、{@link #isUpdateData(long, int)}，判断是否需要加载数据，如果需要，加载完成后重新请求<br/>
 * 3、{@link #isReconnect(com.zenlavex.homemate.bo.Command)}，判断是否需要重连（含次数的判断）<br/>
 * 4、{@link #doRequestAsync(Context, BaseRequest, Command)}，重连成功或加载数据完成后会再次调用此方法重新请求<br/>
 * 5、{@link #onAsyncException(String, long, int)}，异步执行异常时回调<br/>
 * 6、{@link #stopRequest(long)}，停止请求的方法（结束本次请求时调用）（主动取消请求时调用）<br/>
 * 7、{@link #removeSerial(long)}，移除serial<br/>
 * 8、{@link #saveSerial(long)}，添加serial<br/>
 */
public abstract class BaseRequest {
    /**
     * Set to the application context here and replaced by context.getApplicationContext() on every
     * doRequestAsync entry; the timer, reconnect and load callbacks all read this field later.
     */
    public Context mContext;
    /**
     * 请求结果的listener
     */
    protected EventDataListener eventDataListener;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected RequestCommandCallback mIRequestCommandCallback;

    /**
     * Serials sent but not yet finished. When newSerialManage is false, needProcess and
     * isProcessResult decide on this set, and the reconnect and load callbacks treat a missing
     * serial as a cancelled request. Adds, removes and the bulk clear are done under
     * synchronized(mSerials).
     */
    protected ConcurrentHashSet<Long> mSerials;// 待返回结果的serial集合
    /**
     * At most one scheduler per serial: doRequestAsync cancels and replaces any earlier one, and
     * stopTimer removes an entry before cancelling it.
     */
    private ConcurrentHashMap<Long, RetryScheduler> requestTimers;
    /**
     * Latest Command for each serial. The reconnect and load callbacks remove the entry before
     * resending, so a second callback for the same serial finds nothing and only logs.
     */
    private ConcurrentHashMap<Long, Command> mSerialCommands;

    /**
     * Command code a subclass sets before requesting; -1 means unset. getCommand builds with it,
     * callbackFail(int) reports it, and isProcessResult accepts only events whose cmd equals it.
     */
    protected int cmd = -1;
    /**
     * Created on first use by initHandler and bound to the main looper, so every hook it
     * dispatches runs on the main thread.
     */
    private Handler mHander;
    /**
     * Built once by initLoadReceiver; one receiver object is reused for whichever serial is
     * waiting on a load.
     */
    private BroadcastReceiver mLoadReceiver;

    /**
     * Messages with this what carry a BaseEvent and are routed to the success or failure hook;
     * every other what goes to onHandleMessage, so subclass codes must differ from it.
     */
    private static final int WHAT_RESULT = 666666;

    public static final String JSON_KEY_DATA = "data";
    /**
     * 中转带把参数到主线程
     */
    protected static final int WHAT_CALLBACK = 666667;

    /**
     * Shared SerialTracker singleton, consulted in place of mSerials only when newSerialManage is
     * true.
     */
    private final SerialTracker mSerialManage;

    /**
     * Runtime class name of the concrete subclass, used only as a prefix in log lines.
     */
    private final String mChildClassName;
    private DeviceStatusDao mDeviceStatusDao;

    /**
     * Per-instance record of commands that already have a reconnect in flight; isReconnect refuses
     * a second one until stopRequest, a load result or clearAll removes the record.
     */
    private ReconnectCounter reconnectHepler;

    /**
     * Each instance gets its own serial set and maps, so stopping one request object leaves the
     * others alone; only SerialTracker, CommandRegistry and DeviceStatusDao are shared singletons.
     */
    public BaseRequest() {
        mContext = ViHomeApplication.getAppContext();
        mSerials = new ConcurrentHashSet<Long>();
        requestTimers = new ConcurrentHashMap<Long, RetryScheduler>();
        mSerialCommands = new ConcurrentHashMap<Long, Command>();
        mSerialManage = SerialTracker.getInstance();
        mChildClassName = this.getClass().getName();
        mDeviceStatusDao = DeviceStatusDao.getInstance();
        reconnectHepler = new ReconnectCounter();
    }

    /**
     * Package-private switch, false by default. When true, saveSerial, removeSerial and
     * needProcess use SerialTracker instead of mSerials, and stopRequest() skips its loop over
     * mSerials.
     */
    boolean newSerialManage = false;

    /**
     * A null or empty array does nothing and null elements are skipped; each remaining request is
     * unregistered from EventBus and has all its timers cancelled.
     */
    public static void stopRequests(BaseRequest... baseRequests) {
        if (baseRequests != null && baseRequests.length > 0) {
            for (BaseRequest request : baseRequests) {
                if (request != null) {
                    request.stopProcessResult();
                }
            }
        }
    }

    /**
     * 底层发送任务到了就行移除
     * 重连结果回来了也就移除
     * Callback 了也就移除
     */
    protected void request(Command command) {
        // Passes the field context; doRequestAsync then stores its application context.
        doRequestAsync(mContext, this, command);
    }

    /**
     * 生成command，进行请求（代码中不应该单独调用本方法）
     * 首先把request注册到EventBus（此request用来收底层返回数据）。
     * 创建RequestTimer，并存储到集合中。
     */
    protected void doRequestAsync(Context context, BaseRequest baseRequest, Command command) {
        // Stores the application context for the timer, reconnect and receiver callbacks that run
        // after this call returns.
        mContext = context.getApplicationContext();
        if (command != null) {
            DebugLog.getComm().info("mChildClassName:" + mChildClassName + ",registerEvent: " + baseRequest);
            // Registration comes before the send so a reply posted on the bus can reach
            // onEventBackgroundThread; registerEvent returns early if already registered, so
            // re-entries from reconnect or load are harmless.
            registerEvent(baseRequest);
            // The back link lets the reconnect and load callbacks resend through
            // command.getRequest().
            command.setRequest(baseRequest);
            String uid = command.getUid();
            RequestConfig config = command.getConfig();
            // A server-target command (target 1) with a null uid gets "server", the same key
            // isCanReconnectSocket and onReconnectProgress use for the server link.
            if (config.target == 1 && uid == null) {
                uid = "server";
                command.setUid(uid);
            }
            // A new RequestConf is built from the command on every entry, and onAttempt reads
            // totalCount from it, so each resend starts with whatever count the new RequestConf
            // holds.
            config.requestConf = new RequestConf(command);
            // Keyed by serial; a resend with the same serial overwrites the old command.
            mSerialCommands.put(command.getSerial(), command);
            doRequestAsync(command);
        } else {
            DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Can't obtain command.");
            // With no command nothing is registered or stored; the failure event is built with cmd
            // and serial -1, and onAsyncException gets serial -1 and result 259.
            callbackFail(null, null, 259);
            onAsyncException(null, -1, 259);
        }
    }

    /**
     * @param command the Command
     */
    private void doRequestAsync(final Command command) {//->request->doRequestAsync
        // All inputs are captured as finals so the anonymous scheduler sees the same values on
        // every callback.
        final byte[] data = command.getData();
        final long serial = command.getSerial();
        final RequestConfig config = command.getConfig();
        final String uid = command.getUid();
        final int type = config.type;
        // Only target 0 counts as local; any other target is treated as the server for the
        // reconnect gate and the log labels.
        final boolean isLocal = config.target == 0;
        final RequestConf requestConf = config.requestConf;
        // Each tick of the scheduler runs onAttempt, and onExhausted runs the timeout path, which
        // reports 322, or 319 when there is no network.
        RetryScheduler hits = new RetryScheduler(requestConf) {
            @Override
            public void onAttempt() {
                DebugLog.getCommAlt().debug("onAsyncTick start requestTimer:" + this);
                int totalCount = requestConf.totalCount;
                // Only the timer is cancelled here; the serial and the command stay recorded while
                // result 1 is queued to the main thread.
                if (totalCount == 0) {//说明请求次数已用完
                    DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Fail to do request because the totalCount is " + totalCount);
                    stopSendTask(serial);
                    callback(uid, serial, 1, command);
                    return;
                }
                Context context = mContext;
                boolean available = NetUtils.isNetworkAvailable(context);
                // No network and the command needs one: a MixPad check may be started. A type 1
                // request is then fully stopped with no callback, and any other type reports 319
                // and keeps its serial pending.
                if (!available && !config.isNoNeedNetwork) {//Wi-Fi或网络未连接
                    checkMixPadNetwork(context, command);
                    if (type == 1) {//弱请求,不关心结果的请求,fire and Forget
                        DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",sendResult:1,Only do request.command:" + command);
                        stopRequest(serial);
                    } else {
                        stopSendTask(serial);
                        callback(uid, serial, 319, command);
                    }
                } else {
                    // 服务器正在重连时不向服务器发送命令
                    if (!isLocal && KeyCodeUtil.isTextKey(command.getCmd())
                        && ReconnectManager.getInstance().isReconnectingToServer()
                        && command.getCmd() != 32) {
                        DebugLog.getCommAlt().warn("Server is reconnecting...,don't send socket.command:" + command.getJsonObject());
                        if (type == 1) {//弱请求,不关心结果的请求,fire and Forget
                            DebugLog.getComm().verbose("mChildClassName:" + mChildClassName + ",sendResult:1,Only do request.command:" + command);
                            stopRequest(serial);
                        } else {
                            stopSendTask(serial);
                            reconnect(command, 0);
                        }
                        return;
                    }
                    int sendResult;
                    // A command with no data skips the write and takes sendResult 1, so it goes
                    // straight to the failure or reconnect decisions below.
                    if (data != null) {//向底层写数据
                        sendResult = ConnectionManager.sendMessage(uid, data, config, serial);
                    } else {
                        sendResult = 1;
                    }

                    // A reply or a cancel on another thread can remove the serial while the write
                    // is in progress; in that case stopRequest only tidies the remaining entries.
                    if (!needProcess(serial)) {//线程不安全，写还没返回给移除了，在这里判断一下
                        DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Reqeuset has been cannceled." + command);
                        stopRequest(serial);
                        return;
                    }
                    // Fire-and-forget ends after one write whatever sendResult was, and no
                    // callback is made.
                    if (type == 1) {//弱请求,不关心结果的请求,fire and Forget
                        DebugLog.getComm().verbose("mChildClassName:" + mChildClassName + ",sendResult:" + sendResult + ",Only do request.command:" + command);
                        stopRequest(serial);
                        return;
                    }

                    // A network state of 0 after the write replaces any sendResult with 319,
                    // unless the command does not need a network.
                    int networkState = NetUtils.getNetworkState(context);
                    if (networkState == 0 && !config.isNoNeedNetwork) {
                        sendResult = 319;
                    } else {
                        // A successful write leaves the timer and the serial in place, so the
                        // EventBus reply or the scheduler's later callbacks decide the outcome.
                        if (sendResult == 0) {
                            DebugLog.getComm().verbose("mChildClassName:" + mChildClassName + ",Send command:" + command);
                            return;
                        }
                        // Control-key commands get a type 1 reconnect and text-key commands a type
                        // 0 one; a command whose cmd is both takes type 1 because it is checked
                        // first. When isReconnect refuses, both are skipped and the failure below
                        // is reported.
                        if (isReconnect(command)) {
                            if (isCanRequestAfterReconnectSocket(command)) {
                                stopSendTask(serial);
                                reconnect(command, 1);
                                return;
                            }
                            if (isCanReconnect(command)) {
                                stopSendTask(serial);
                                reconnect(command, 0);
                                return;
                            }
                        }
                    }
                    String sendType = isLocal ? "local" : "server";
                    DebugLog.getComm().error("mChildClassName:" + mChildClassName + "," + sendType + " sendResult(" + sendResult + ").command:" + command);
                    // The timer is cancelled and sendResult is reported; the serial stays pending
                    // until a later stopRequest.
                    stopSendTask(serial);
                    callback(uid, serial, sendResult, command);
                }
                DebugLog.getCommAlt().debug("onAsyncTick end requestTimer:" + this);
            }

            @Override
            public void onExhausted() {
                // 322 is the timeout result; it becomes 319 when there is no network and the
                // command needs one.
                int result = 322;
                DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",requestTimer:" + this + ",Request timeout.\n" + command);
                if (NetUtils.getNetworkState(mContext) == 0 && !config.isNoNeedNetwork) {
                    result = 319;
                } else {
                    int cmd = command.getCmd();
                    // A cmd 15 command aimed at a device that DeviceStatusDao reports offline
                    // skips the reconnect attempts and fails directly.
                    if (cmd != 15 || !isCtrlOffline(command)) {//弱网下，控制离线的设备不重连服务器
                        // When MessageHandler.isStale reports false for the link's address, no
                        // reconnect is tried and the timeout result is reported.
                        if (!isCanReconnectSocket(uid, config)) {
                            DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",Could not reconnect " + uid + " because socket time less 10000 ms.cmd:" + cmd);
                        } else {
                            if (isCanRequestAfterReconnectSocket(command)) {
                                reconnect(command, 1);
                                return;
                            }
                            if (isCanReconnect(command)) {
                                reconnect(command, 0);
                                return;
                            }
                        }
                    }
                }
                // For fire-and-forget requests the timeout is only logged; no failure event is
                // queued and stopRequest is not called.
                if (type == 1) {//弱请求,不关心结果的请求,fire and Forget
                    DebugLog.getCommAlt().debug("本次请求不关心结果，不需要处理请求的结果.sendResult:" + result);
                } else {
                    String sendType = isLocal ? "local" : "server";
                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + "," + sendType + " sendResult(" + result + "),this:" + this);
                    // The failure goes out first: subclasses post it to their own main-thread
                    // handlers, which still need the serial pending. Then a late reply is dropped.
                    callback(uid, serial, result, command);
                    stopRequest(serial);
                }
            }
        };
        // saveSerial runs first so needProcess is already true on the first tick, and stopTimer
        // cancels the scheduler left from an earlier attempt with the same serial before the new
        // one replaces it in the map.
        saveSerial(serial);
        stopTimer(serial);
        DebugLog.getCommAlt().debug("Start requestTimer " + hits);
        requestTimers.put(serial, hits);
        hits.start();
        // Recording is gated on AppConfig.recordCommands and on CommandFilter for the field cmd.
        if (AppConfig.recordCommands && CommandFilter.shouldRecord(cmd)) {
            CommandRecorder.getInstance(mContext).record(command);
        }
    }

    /**
     * 局域网控制时使用
     */
    protected void doLanRequestAsync(Command command) {
        byte[] data = command.getData();
        long serial = command.getSerial();
        RequestConfig config = command.getConfig();
        String uid = command.getUid();
        boolean available = NetUtils.isNetworkAvailable(mContext);
        if ((available || config.isNoNeedNetwork) && data != null) {
            UdpChannel.sendBroadcast(mContext, data);
        }
        if (AppConfig.recordCommands && CommandFilter.shouldRecord(cmd)) {
            CommandRecorder.getInstance(mContext).record(command);
        }
    }

    //mixPad没有网络时，尝试检查网络
    private void checkMixPadNetwork(Context context, Command command) {
        // Acts only on MixPad builds and only for commands that need a network; it sends a local
        // broadcast with action viCenter_action and the mixPadCheckNetwork extra, and does not
        // wait for any answer.
        if (!NetUtils.isNetworkAvailable(context)) {
            if(AppUtils.isMixPadBuild()){
                if (command != null && command.getConfig() != null && !command.getConfig().isNoNeedNetwork) {
                    DebugLog.getCommAlt().debug("请求接口时发现MixPad没有连接网络，开始检查mixpad网络");
                    Intent intent = new Intent("viCenter_action");
                    intent.putExtra("mixPadCheckNetwork", true);
                    BroadcastSender.sendLocalBroadcast(context, intent);
                }
            }

        }
    }

    /**
     * The failure event is only queued to the main looper, while onAsyncException runs at once on
     * the calling thread.
     */
    private void callback(String uid, long serial, int result, Command command) {
        callbackFail(uid, command, result);
        onAsyncException(uid, serial, result);
    }

    /**
     * True only when isReconnect allows it and the cmd is a control key; the callers then start a
     * type 1 reconnect.
     */
    private boolean isCanRequestAfterReconnectSocket(Command command) {
        if (isReconnect(command)) {
            int cmd = command.getCmd();
            return KeyCodeUtil.isControlKey(cmd);
        }
        return false;
    }

    /**
     * True only when isReconnect allows it and the cmd is a text key; the callers then start a
     * type 0 reconnect.
     */
    private boolean isCanReconnect(Command command) {
        if (isReconnect(command)) {
            int cmd = command.getCmd();
            return KeyCodeUtil.isTextKey(cmd);
        }
        return false;
    }

    /**
     * 弱网下，控制离线的设备不重连服务器
     */
    private boolean isCtrlOffline(Command command) {
        // True only for cmd 15 with a non-null deviceId that DeviceStatusDao reports as not
        // online; a JSONException is logged and gives false.
        if (command != null) {
            int cmd = command.getCmd();
            if (cmd == 15) {
                JSONObject jsonObj = command.getJsonObject();
                if (jsonObj != null && !jsonObj.isNull("deviceId")) {
                    try {
                        String deviceId = jsonObj.getString("deviceId");
                        if (!mDeviceStatusDao.isOnline(deviceId)) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 当前情况是否可以重连(socket连接情况)
     */
    private boolean isCanReconnectSocket(String uid, RequestConfig config) {
        // An empty uid or a server target (1) maps to "server", which is checked against
        // AppDataHelper's current uid. Any other uid, for example "abc" with target 0, is looked
        // up in GatewayIpCache.
        int target = config.target;
        String gatewayUid;
        if (StringUtil.isEmpty(uid) || target == 1) {//云端发送或uid为null
            gatewayUid = "server";
        } else {
            gatewayUid = uid;
        }
        String uidIp;
        if (StringUtil.isEmpty(gatewayUid) || gatewayUid.equals("server")) {
            uidIp = AppDataHelper.getCurrentUid();
        } else {
            uidIp = GatewayIpCache.getGatewayIp(ViHomeApplication.getAppContext(), gatewayUid);
        }
        // Returns MessageHandler.isStale for that address unchanged; the timeout path reconnects
        // only when this is true.
        return MessageHandler.isStale(uidIp);
    }

    /**
     * Refuses a reconnect when there is no network and the command needs one, for type 1 or 2, for
     * local-only requests (state 1) off network state 1, and for a command that already has one in
     * flight. For example, type 0 with state 1 on network state 2 gives false.
     */
    private boolean isReconnect(Command command) {
        if (command != null) {
            int networkState = NetUtils.getNetworkState(mContext);
            if (networkState == 0 && (command.getConfig() == null || !command.getConfig().isNoNeedNetwork)) {
                return false;
            }
            RequestConfig config = command.getConfig();
            if (config.type == 1 || config.type == 2) {//弱请求 || 重要弱请求
                return false;
            }
            int state = config.state;
            if (state == 1 && networkState != 1 && !config.isNoNeedNetwork) {//request only local but wifi is disable.
                return false;
            }
            // Once reconnect has recorded a command, every later check for it returns false until
            // the record is removed.
            if (reconnectHepler.isReconnecting(command)) {
                DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",isMaxRedoCount:true,command:" + command);
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * In tracker mode the serial is marked as received rather than deleted.
     */
    private void removeSerial(long serial) {
        if (newSerialManage) {
            mSerialManage.putReceiveSerial(serial);
        } else {
            synchronized (mSerials) {
                mSerials.remove(serial);
            }

        }
    }

    /**
     * 本方法会清掉timer及对serial做回收：<br/>
     * 执行该方法的时机，命令返回结果或者命令未正常发送失败。<br/>
     */
    protected void stopRequest(long serial) {
        // Cancels the timer, drops the serial, the command, its reconnect record and its
        // CommandRegistry entry. It does not unregister from EventBus, so other serials of the
        // same instance keep receiving replies.
        DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",Stop request which serial is " + serial + " on " + this);
        stopSendTask(serial);
        removeSerial(serial);
        Command command = mSerialCommands.remove(serial);
        if (command != null) {
            reconnectHepler.removeReconnect(command);
        }
        // CommandRegistry is a shared singleton keyed by serial.
        CommandRegistry.getInstance().remove(serial);
    }

    /**
     * 对于登录、注销等情况需要终止所有的请求
     */
    public void stopRequest() {
        DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",Stop all requests by " + this.getClass().getName());
        // Timers are cancelled but left in requestTimers, and mSerialCommands is not cleared here;
        // doRequestAsync later replaces any timer with the same serial.
        for (Map.Entry<Long, RetryScheduler> entry : requestTimers.entrySet()) {
            RetryScheduler timer = entry.getValue();
            if (timer != null) {
                timer.cancel();
            }
        }
        if (!newSerialManage) {
            synchronized (mSerials) {
                // Holding the set's lock keeps saveSerial and removeSerial from changing it while
                // the registry entries are removed and the set is cleared.
                for (Long serial : mSerials) {
                    CommandRegistry.getInstance().remove(serial);
                }
                mSerials.clear();
            }
        }

        reconnectHepler.clearAll();
    }

    /**
     * 移走listener(不再接收请求结果)，停止请求（底层发送任务不再继续）
     */
    public void stopProcessResult() {
        // Unregistering first stops new replies from arriving while the timers and serials are
        // being cleared.
        DebugLog.getCommAlt().warn(getClass().getSimpleName() + " stop request and stop process result");
        unregisterEvent(this);
        stopRequest();
    }

    /**
     * 是否需要加载数据<br/>
     * 子类在重定义onEventBackgroundThread中使用
     */
    protected final boolean isUpdateData(long serial, int result) {
        // Only result 41 starts the load path. When LoadManager reports the load limit passed for
        // this serial, the count is cleared and false tells the subclass to handle the failure
        // itself.
        if (result == 41) {//needLoad Data
            if (LoadManager.getInstance().isOverLoadLimit(serial)) {
                DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Can not load data because " + serial + " has been loaded more than 3 count");
                LoadManager.getInstance().clearLoadCount(serial);
                return false;
            }

            Command command = mSerialCommands.get(serial);
            if (command != null) {
                String uid = command.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",command:" + command);
                    // Only the timer stops; the serial and the command are kept for the receiver.
                    // Because one receiver object is reused, it is unregistered before being
                    // registered for LOADED_DATA plus this serial (for serial 1024,
                    // LOADED_DATA1024), so an instance waits on one load at a time.
                    stopSendTask(serial);
                    initLoadReceiver();
                    unregisterReciever();
                    registerReciever(serial);
                    // True means the request continues from the load receiver, so the subclass
                    // should not report this result.
                    return true;
                }
            }
        }
        return false;
    }

    protected void stopSendTask(long serial) {
        DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",serial:" + serial);
        stopTimer(serial);
    }

    /**
     * Remove-then-cancel, with exceptions only logged, so stopping a serial never throws to the
     * caller.
     */
    private void stopTimer(long serial) {
        try {
            RetryScheduler timer = requestTimers.remove(serial);
            if (timer != null) timer.cancel();  // this disables this timer
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 判断serial是否仍待处理<br/>
     */
    protected boolean needProcess(long serial) {
        // Tracker mode asks whether the serial is still sending; otherwise the answer is
        // membership in mSerials.
        if (newSerialManage) {
            return mSerialManage.isSendPending(serial);
        } else {
            synchronized (mSerials) {
                return mSerials.contains(serial);
            }
        }
    }

    /**
     * A null event passes, though onEventBackgroundThread rejects null first. Otherwise both
     * checks must hold: with cmd 15 and serial 7 pending, an event (15, 7) passes, while (32, 7)
     * or (15, 8) is ignored.
     */
    protected boolean isProcessResult(BaseEvent baseEvent) {
        if (baseEvent == null) {
            return true;
        } else {
            return needProcess(baseEvent.getSerial()) && cmd == baseEvent.getCmd();
        }
    }

    /**
     * 在异步线程执行(EventBus)<br/>
     * 统一处理异步的结果：<br/>
     * ①onBackgroundThreadSuccessResult在成功时调用，子线程；<br/>
     * ②onMainThreadSuccessResult在成功后，回调主线程的数据；<br/>
     * ③onMainThreadFailResult在失败时调，也要回调主线程；<br/>
     */
    public final void onEventBackgroundThread(BaseEvent event) {
        // Every BaseEvent posted on the default bus reaches every registered request, so this
        // filter is what confines handling to this instance's own serials.
        if (event != null && isProcessResult(event)) {//判断有没有，子类可以重定义此方法
            // The serial is stopped before dispatch so a duplicate reply fails the filter above.
            stopRequest(event.getSerial());
            DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",event:" + event);
            // The background hook runs only for result 0, on the EventBus background thread,
            // before the event is queued; the main thread then chooses the hook by
            // event.isSuccess().
            if (event.getResult() == 0) {
                onBackgroundThreadSuccessResult(event);
            }
            initHandler();
            Message message = mHander.obtainMessage(WHAT_RESULT);
            message.obj = event;
            mHander.sendMessage(message);
        }
    }

    /**
     * 处理其他的结果，子类自个重定义<br/>
     * 子线程中执行(EventBus)
     */
    protected void onBackgroundThreadSuccessResult(BaseEvent event) {

    }

    /**
     * 数据的拼装
     */
    protected void onMainThreadSuccessResult(BaseEvent event) {

    }

    /**
     * 失败的回调<br/>
     * 主线程中执行（初始化Handler时）
     */
    protected void onMainThreadFailResult(BaseEvent event) {
    }


    /*************************************重连(开始)***********************************************************/
    /**
     * 异步执行时异常（底层发送失败，数据加载失败，重连失败）
     */
    protected void onAsyncException(String uid, long serial, int errorCode) {

    }

    /**
     * Every action built here has forceReconnect false and loginType 0; type selects the reconnect
     * kind chosen by the callers.
     */
    private ReconnectAction getReconnectAction(Command command, int type) {
        ReconnectAction action = new ReconnectAction();
        action.setCmd(command.getCmd());
        action.setForceReconnect(false);
        action.setLoginType(0);
        action.setReconnectType(type);
        action.setUid(command.getUid());
        action.setRequestConfig(command.getConfig());
        action.setCommand(command);
        return action;
    }

    /**
     * 重连(完毕后根据结果重新执行)<br/>
     *
     * @param type 重连类型
     */
    protected void reconnect(Command command, int type) {
        // Recorded before enqueuing so isReconnect refuses another reconnect for this command
        // while this one is pending.
        reconnectHepler.recordReconnect(command);
        ReconnectManager manager = ReconnectManager.getInstance();
        ReconnectAction action = getReconnectAction(command, type);
        action.setReconnectListener(new ReconnectListener() {
            @Override
            public void onReconnectFinish(ReconnectAction action, int result, boolean isLocal) {
                DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",Reconnect result is " + result + ",isLocal:" + isLocal + "\nreconnectAction:" + action);
                if (action == null) {
                    DebugLog.getCommAlt().error("mChildClassName:" + mChildClassName + ",ReconnectAction is null.action:" + (action == null ? " is null" : " not null"));
                    return;
                }
                String uid = action.getUid();
                Command oldCommand = action.getCommand();
                // Removing the map entry claims the retry for this serial; if it is already gone,
                // because the request was stopped or another callback used it, only a warning is
                // logged.
                Long key = getCommandMapKey(oldCommand);
                if (mSerialCommands != null && mSerialCommands.containsKey(key)) {
                    oldCommand = mSerialCommands.remove(key);

                    // A resend needs the owning request, the JSON body and a still-pending serial.
                    // When the first two exist but the serial is no longer pending, the callback
                    // returns without any failure event.
                    boolean canRequestAgain = oldCommand != null && oldCommand.getRequest() != null && oldCommand.getJsonObject() != null;
                    if (canRequestAgain) {
                        canRequestAgain = mSerials.contains(oldCommand.getSerial());
                        if (!canRequestAgain) {
                            DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",mSerials:" + mSerials + " not contain " + oldCommand);
                            return;
                        }
                    }
                    RequestConfig oldConfig = null;
                    // After a successful reconnect the config's state decides. State 2 accepts
                    // only a server link, otherwise result 1. State 1 accepts only a local link;
                    // on a server link the result becomes 349, except for cmd 15 and 197, which
                    // stay 0 and are resent with a null config. Any other state resends with
                    // target set to the link used (0 local, 1 server).
                    if (result == 0) {
                        DebugLog.getComm().info("mChildClassName:" + mChildClassName + "," + uid + " reconnect success.");
                        if (canRequestAgain) {
                            RequestConfig config = oldCommand.getConfig();
                            int state = config.state;
                            if (state == 2) {//只要发送云端
                                if (isLocal) {
                                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",Not process reconnect result when callback on local but ask only server");
                                    result = 1;
                                } else {
                                    oldConfig = config;
                                }
                            } else if (state == 1) {//if ask only local but callback local
                                if (isLocal) {
                                    oldConfig = config;
                                } else {
                                    if (canCallbackRemoteError(oldCommand.getCmd())) {
                                        result = 349;
                                    }
                                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",Not process reconnect result when callback on server but ask only local");
                                }
                            } else {//if ask local or server but callback distinguish.
                                if (isLocal) {
                                    config.target = 0;
                                } else {
                                    config.target = 1;
                                }
                                oldConfig = config;
                            }
                        } else {
                            // The reconnect worked but nothing can be resent, so result 1 is
                            // reported.
                            DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",uid:" + uid + ",oldCommand:" + oldCommand);
                            result = 1;
                        }
                    } else if (result == 8 && DeviceCapabilities.getInstance().isControllableUid(uid)
                               && canRequestAgain) {//此分支表示弱网且所有coco全部离线
                        // A controllable uid with result 8: any cmd except 15 is resent at once
                        // with a null config and the same serial, and cmd 15 fails with result 8.
                        if (oldCommand.getCmd() != 15) {    //状态查询直接返回失败
                            Command newCommand = RequestFactory.createCommand(mContext, oldCommand.getJsonObject(), oldCommand.getCmd(), oldCommand.getSerial(), null);
                            newCommand.setSerial(oldCommand.getSerial());
                            DebugLog.getComm().info("mChildClassName:" + mChildClassName + "," + uid + " offline but the operate out of coco,system think reconnect success,ready to request again.command:" + newCommand);
                            BaseRequest baseRequest = oldCommand.getRequest();
                            doRequestAsync(mContext, baseRequest, newCommand);
                            return;
                        }
                        callbackFail(uid, oldCommand, result);
                        onAsyncException(uid, oldCommand.getSerial(), result);
                    } else {
                        // For result 12 the login screen is requested only when the uid is empty
                        // or "server", no user is logged in, or the uid is not in direct mode; the
                        // failure with 12 is still reported.
                        if (result == 12) {
                            //非direct模式时通知重新登录
                            if (StringUtil.isEmpty(uid) || uid.equals("server")
                                    || !SessionManager.getInstance(mContext).isCurrentUserLoggedIn()
                                    || !SocketModeStore.isDirectMode(mContext, uid)) {
                                AppUtils.notifyGoToLogin();
                            }
                        } else if (result == 349 && canRequestAgain) {
                            RequestConfig config = oldCommand.getConfig();
                            if (config != null && config.state != 1) {
                                result = 1;
                            }
                        }
                        DebugLog.getComm().error("mChildClassName:" + mChildClassName + "," + uid + " reconnect fail.");
                    }
                    // The resend keeps the original serial, so the map entries are overwritten in
                    // place and the caller's serial still matches the eventual reply.
                    if (result == 0) {
                        Command newCommand = RequestFactory.createCommand(mContext, oldCommand.getJsonObject(), oldCommand.getCmd(), oldCommand.getSerial(), oldConfig);
                        newCommand.setSerial(oldCommand.getSerial());
                        DebugLog.getComm().debug("mChildClassName:" + mChildClassName + "," + uid + " reconnect success,ready to request again.\ncommand:" + newCommand);
                        BaseRequest baseRequest = oldCommand.getRequest();
                        doRequestAsync(mContext, baseRequest, newCommand);
                    } else {
                        callbackFail(uid, oldCommand, result);
                        // A null command is reported with serial 0.
                        onAsyncException(uid, oldCommand != null ? oldCommand.getSerial() : 0, result);
                    }
                } else {
                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",mSerialCommands" + mSerialCommands + " not contain " + key);
                }
            }

            @Override
            public void onReconnectProgress(ReconnectAction action, int result) {
                if (action == null) {
                    // Unlike reconnect finish, an empty uid here is replaced by "server" both on
                    // the action and locally before continuing.
                    DebugLog.getCommAlt().error("mChildClassName:" + mChildClassName + ",ReconnectAction is null.action:" + (action == null ? " is null" : " not null"));
                    return;
                }
                String uid;
                if (TextUtils.isEmpty(action.getUid())) {
                    DebugLog.getCommAlt().warn("mChildClassName:" + mChildClassName + ",Could not found uid from " + action);
                    action.setUid("server");
                    uid = "server";
                } else {
                    uid = action.getUid();
                }
                DebugLog.getComm().debug("mChildClassName:" + mChildClassName + ",Rerequest key,result is " + result + ",action:" + action);
                Command command = action.getCommand();
                if (mSerialCommands != null && mSerialCommands.containsKey(getCommandMapKey(command))) {
                    command = mSerialCommands.remove(getCommandMapKey(command));
                    // Result 0 resends with a null config and the same serial; a command missing
                    // its request or JSON body turns the result into 1, and every non-zero result
                    // is reported as is.
                    if (result == 0) {
                        DebugLog.getComm().info("mChildClassName:" + mChildClassName + ",Request server key success.");
                        if (command != null && command.getRequest() != null && command.getJsonObject() != null) {
                            Command newCommand = RequestFactory.createCommand(mContext, command.getJsonObject(), command.getCmd(), command.getSerial(), null);
                            newCommand.setSerial(command.getSerial());
                            DebugLog.getComm().info("mChildClassName:" + mChildClassName + ",ready to request again.command:" + newCommand);
                            BaseRequest baseRequest = command.getRequest();
                            doRequestAsync(mContext, baseRequest, newCommand);
                            return;
                        } else {
                            result = 1;
                            DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",oldCommand:" + command);
                        }
                    } else {
                        DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Fail to request server key");
                    }
                    callbackFail(uid, command, result);
                    onAsyncException(uid, command != null ? command.getSerial() : 0, result);
                } else {
                    DebugLog.getComm().warn("mChildClassName:" + mChildClassName + ",mSerialCommands" + mSerialCommands + " not contain server");
                }
            }
        });
        // The listener runs later; until then the timer stays cancelled and the serial stays
        // pending.
        manager.enqueueAction(action);
    }


    /**
     * Commands 15 and 197 are the only ones that do not get result 349 when a local-only request
     * reconnects over the server.
     */
    private boolean canCallbackRemoteError(int cmdCode) {
        return (cmdCode != 15 && cmdCode != 197);
    }

    /**************************************重连(的结束)*****************************************************/

    /**
     * 判断所传的对象是否曾经已经被注册过.
     *
     * @return 如果已经注册返回true; 没有注册或者传的参数为null,返回false.
     */
    protected boolean isRegisterEvent(BaseRequest baseRequest) {
        if (baseRequest == null) {
            DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Request is null");
            return false;
        }
        // The lock is this instance, shared with registerEvent and unregisterEvent.
        synchronized (this) {
            return EventBus.getDefault().isRegistered(baseRequest);
        }
    }

    protected void registerEvent(BaseRequest baseRequest) {
        synchronized (this) {
            // Already-registered requests return early, so repeated doRequestAsync calls do not
            // register twice; exceptions from register are only logged.
            if (isRegisterEvent(baseRequest)) {
                return;
            }
            try {
                EventBus.getDefault().register(baseRequest);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    protected void unregisterEvent(BaseRequest baseRequest) {
        synchronized (this) {
            // Unregisters only when registered, so calling stopProcessResult twice is harmless.
            if (isRegisterEvent(baseRequest)) {
                EventBus.getDefault().unregister(baseRequest);
            }
        }
    }

    /**
     * Returns this so the setter can be chained.
     */
    public BaseRequest setEventDataListener(EventDataListener eventDataListener) {
        this.eventDataListener = eventDataListener;
        return this;
    }

    /**
     * 加载数据，统一处理
     */
    private void initLoadReceiver() {
        if (mLoadReceiver == null) {
            // Runs on a broadcast for the awaited serial and either resends the command or reports
            // the load failure.
            mLoadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoadEvent event = (LoadEvent) intent.getSerializableExtra("LOAD_EVENT");
                    // Unregistered on the first broadcast, so each registration handles a single
                    // load result.
                    unregisterReciever();
                    DebugLog.getComm().info("mChildClassName:" + mChildClassName + ",Load data finish,continue to do request.\nevent:" + event);

                    long serial = event.getSerial();
                    // The serial must be positive and still mapped to a command; otherwise the
                    // broadcast is only logged.
                    if (serial > 0) {
                        if (!mSerialCommands.containsKey(serial)) {
                            DebugLog.getCommAlt().error(mSerialCommands + " not contain " + serial);
                            return;
                        }
                        Command oldCommand = mSerialCommands.remove(serial);
                        DebugLog.getComm().debug("mChildClassName:" + mChildClassName + ",oldCommand:" + oldCommand);
                        if (oldCommand == null) {
                            DebugLog.getCommAlt().error("mChildClassName:" + mChildClassName + ",oldCommand:" + (oldCommand == null ? " is null." : " not null."));
                            return;
                        }
                        String uid = oldCommand.getUid();
                        if (!TextUtils.isEmpty(uid)) {
                            int result = event.getResult();
                            // A serial no longer pending means the request was cancelled during
                            // the load, so nothing is resent or reported.
                            if (!mSerials.contains(serial)) {
                                DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",mSerials:" + mSerials + " not contain " + serial + ".The interface maybe has been canceled.");
                                return;
                            }
                            if (result == 0) {
                                // When the subclass hook returns true, nothing more is done: no
                                // resend and no callback.
                                if (!onLoadDataSuccess(oldCommand)) {
                                    // For cmd 105 with a deviceId whose auth data is authorized,
                                    // the request fails with 367 instead of being resent. It
                                    // re-registers and keeps the serial pending so that failure
                                    // can still be delivered.
                                    if (oldCommand.getCmd() == 105) {
                                        JSONObject jsonObject = oldCommand.getJsonObject();
                                        if (jsonObject != null && jsonObject.has("deviceId")) {
                                            try {
                                                String deviceId = oldCommand.getJsonObject().getString("deviceId");
                                                AuthUnlockData mKeyData
                                                        = AuthDataManager.getInstance().getAuthUnlockData(deviceId);
                                                boolean authorized = AuthDataManager.getInstance().isAuthorized(mKeyData);
                                                if (authorized) {
                                                    registerEvent(oldCommand.getRequest());
                                                    saveSerial(serial);
                                                    reconnectHepler.removeReconnect(oldCommand);
                                                    callbackFail(uid, oldCommand, 367);
                                                    onAsyncException(uid, serial, 367);
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                DebugLog.getComm().errorTrace(e);
                                            }
                                        }

                                    }
                                    // Unlike the reconnect resend, createCommand with -1L gives
                                    // the new command its own serial, so the old serial is dropped
                                    // and its load count moves across: old serial 500 with count 1
                                    // gives the new serial count 2, and the old record is cleared.
                                    Command newCommand = RequestFactory.createCommand(mContext, oldCommand.getJsonObject(), -1L);
                                    newCommand.setUid(uid);
                                    newCommand.setRequest(oldCommand.getRequest());
                                    mSerialCommands.remove(serial);
                                    removeSerial(serial);
                                    int loadCount = LoadManager.getInstance().getLoadCount(serial) + 1;
                                    LoadManager.getInstance().setLoadCount(newCommand.getSerial(), loadCount);
                                    LoadManager.getInstance().clearLoadRecord(serial);
                                    uid = TextUtils.isEmpty(uid) ? "server" : uid;
                                    DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",Has been loaded " + uid + " " + loadCount + " count");
                                    doRequestAsync(mContext, newCommand.getRequest(), newCommand);
                                }
                            } else {
                                // A failed load clears the reconnect record, re-registers and
                                // keeps the serial pending, then reports the load result as the
                                // failure.
                                reconnectHepler.removeReconnect(oldCommand);
                                DebugLog.getComm().error("mChildClassName:" + mChildClassName + ",Fail to load " + uid + " data.result:" + result + ",callback now.");
                                registerEvent(oldCommand.getRequest());
                                saveSerial(serial);
                                callbackFail(uid, oldCommand, result);
                                onAsyncException(uid, serial, result);
                            }
                        } else {
                            DebugLog.getCommAlt().error("mChildClassName:" + mChildClassName + ",Invalid uid from " + oldCommand);
                        }
                    } else {
                        DebugLog.getCommAlt().error("mChildClassName:" + mChildClassName + ",Invalid serial:" + serial);
                    }
                }
            };
        }
    }

    /**
     * 加载数据成功后回调，返回true时不再重新请求
     */
    protected boolean onLoadDataSuccess(Command oldCommand) {
        // Returning true stops the automatic resend after a successful load.
        return false;
    }

    private void saveSerial(long serial) {
        DebugLog.getCommAlt().debug("mChildClassName:" + mChildClassName + ",Record serial " + serial + " on " + this);
        // In tracker mode the serial is recorded as sent in SerialTracker instead of mSerials.
        if (newSerialManage) {
            mSerialManage.putSendSerial(serial);
        } else {
            synchronized (mSerials) {
                mSerials.add(serial);
            }
        }
    }

    /**
     * 注册加载数据完成的广播
     */
    private void registerReciever(long serial) {
        // The action name carries the serial, so only the broadcast for this serial wakes the
        // receiver.
        BroadcastSender.registerActions(mContext, mLoadReceiver, "LOADED_DATA" + serial);
    }

    private void unregisterReciever() {
        BroadcastSender.unregisterLocalReceiver(mLoadReceiver, mContext);
    }

    private Long getCommandMapKey(Command oldCommand) {
        // Serial is the key for every map lookup in the reconnect callbacks.
        return oldCommand.getSerial();
    }

    /**
     * 当失败需要把结果返回给主线程时
     *
     * @param errorCode 错误码
     */

    protected void callbackFail(int errorCode) {
        // Reports the field cmd with serial -1.
        callbackFail(cmd, -1, errorCode);
    }

    protected void callbackFail(int cmdCode, long serial, int errorCode) {
        DebugLog.getCommAlt().warn("cmd:" + cmdCode + ",serial:" + serial + ",result:" + errorCode);
        // Built from the codes given and queued as WHAT_RESULT, so the main-thread hook chosen
        // depends on event.isSuccess().
        BaseEvent baseEvent = new BaseEvent(cmdCode, serial, errorCode);
        initHandler();
        Message message = mHander.obtainMessage(WHAT_RESULT);
        message.obj = baseEvent;
        mHander.sendMessage(message);

    }

    private void callbackFail(String uid, Command command, int errorCode) {
        DebugLog.getCommAlt().warn("uid:" + uid + ",errorCode:" + errorCode + ",command:" + command);
        BaseEvent baseEvent;
        if (command == null) {
            // Without a command, the event carries cmd and serial -1; the uid is attached in both
            // cases.
            baseEvent = new BaseEvent(-1, -1, errorCode);
        } else {
            baseEvent = new BaseEvent(command.getCmd(), command.getSerial(), errorCode);
        }
        baseEvent.setUid(uid);
        initHandler();
        Message message = mHander.obtainMessage(WHAT_RESULT);
        message.obj = baseEvent;
        mHander.sendMessage(message);
    }

    protected Message obtainMessage(int what) {
        // Ensures the handler exists so the message targets the main looper.
        initHandler();
        return mHander.obtainMessage(what);
    }

    /**
     * 直接发送消息
     */
    protected void sendMessage(Message msg) {
        DebugLog.getCommAlt().warn("msg:" + msg);
        initHandler();
        mHander.sendMessage(msg);
    }

    /**
     * 发送简单的消息
     *
     * @param what   消息标记
     * @param object 消息内容
     */
    protected void sendMessage(int what, Object object) {
        DebugLog.getCommAlt().warn("what:" + what + ",object:" + object);
        initHandler();
        Message message = obtainMessage(what);
        message.obj = object;
        mHander.sendMessage(message);
    }

    /**
     * 发送简单的消息
     *
     * @param what      消息标记
     * @param errorCode 错误码
     */
    protected void sendFailMessage(int what, int errorCode) {
        DebugLog.getCommAlt().warn("what:" + what + ",errorCode:" + errorCode);
        initHandler();
        Message message = obtainMessage(what);
        // The error code goes in arg1 and obj is left unset; onHandleMessage receives it unless
        // what equals the result code.
        message.arg1 = errorCode;
        mHander.sendMessage(message);
    }

    /**
     * 发送简单的消息
     *
     * @param what   消息标记
     * @param arg    消息arg1
     * @param object 消息内容
     */
    protected void sendMessage(int what, int arg, Object object) {
        DebugLog.getCommAlt().warn("what:" + what + ",arg1:" + arg + ",object:" + object);
        initHandler();
        Message message = obtainMessage(what);
        message.obj = object;
        message.arg1 = arg;
        mHander.sendMessage(message);
    }

    /*************************************子类重定义使用(开始)***********************************************************/

    public void setIRequestCommandCallback(RequestCommandCallback callback) {
        // Stores the callback for subclasses; this class never invokes it.
        mIRequestCommandCallback = callback;
    }

    /**
     * 子类可重写这个方法获取其他类型消息
     */
    protected void onHandleMessage(Message msg) {

    }

    private void initHandler() {
        if (mHander == null) {
            // Created without locking on first use; bound to the main looper so every hook it
            // calls runs there.
            mHander = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT_RESULT) {
                        // A WHAT_RESULT message whose obj is not a BaseEvent is ignored.
                        if (msg.obj instanceof BaseEvent) {
                            BaseEvent event = (BaseEvent) msg.obj;
                            if (event.isSuccess()) {
                                onMainThreadSuccessResult(event);
                            } else {
                                onMainThreadFailResult(event);
                            }
                        }
                    } else {
                        onHandleMessage(msg);
                    }
                }
            };
        }
    }

    protected Command getCommand(JSONObject originJsonObject) {
        // Defaults to RequestConfig's remote-only config.
        return getCommand(originJsonObject, RequestConfig.getOnlyRemoteConfig());
    }

    protected Command getCommand(JSONObject originJsonObject, RequestConfig config) {
        Command command = null;
        try {
            // An unset cmd is only logged; the command is still built with -1.
            if (cmd == -1) {
                DebugLog.getCommAlt().error("cmd is error." + this);
            }
            command = RequestFactory.buildCommand(mContext, originJsonObject, cmd, RequestFactory.DEFAULT_PARAM, config);
        } catch (JSONException e) {
            // A JSONException leaves command null, which doRequestAsync reports as result 259.
            e.printStackTrace();
        }
        return command;
    }

    /**
     * 获取请求的JSONObject
     *
     * @return 如果为null 则获取command失败,如果返回其他值,则通过command成功执行该请求
     */
    protected JSONObject getRequestObject() {
        // Default body is null; a null body means no command can be built for the request.
        return null;
    }
    /*************************************子类重定义使用(结束)***********************************************************/
}
