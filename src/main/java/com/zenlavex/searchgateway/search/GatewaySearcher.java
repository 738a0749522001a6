/*
 * Runs one gateway search. startSearch opens the shared UDP socket, starts a listening thread and
 * registers a receiver, then a background thread broadcasts the query packet. Found gateways
 * arrive as Intents on the receiver, are cached to preferences and are reported once per uid. A
 * main-looper Handler drives the timing: message 1 fires 1200 ms after sending and chooses between
 * another round and finishing, and message 2 reports all results and tears down through
 * stopSearch.
 */
package com.zenlavex.searchgateway.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.searchgateway.GatewaySearchCallback;
import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.cache.GatewayIpCache;
import com.zenlavex.searchgateway.cache.GatewayModelCache;
import com.zenlavex.searchgateway.cache.GatewayWifiMacCache;
import com.zenlavex.searchgateway.cache.SocketModelCache;
import com.zenlavex.searchgateway.protocol.GatewayQueryPacket;
import com.zenlavex.searchgateway.search.udp.UdpListenThread;
import com.zenlavex.searchgateway.search.udp.UdpSocketManager;
import com.zenlavex.searchgateway.util.BroadcastUtils;
import com.zenlavex.searchgateway.util.ByteUtils;
import com.zenlavex.searchgateway.util.Logger;
import com.zenlavex.searchgateway.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网关或网关模块搜索器
 * 通过UDP广播发送查询命令，接收返回的网关设备信息
 */
public class GatewaySearcher {

    private static final String TAG = GatewaySearcher.class.getSimpleName();

    // Context
    private Context context;

    // 搜索结果监听器
    private GatewaySearchCallback listener;

    // UDP监听线程
    private UdpListenThread listenThread;

    // 消息处理Handler
    private Handler messageHandler;

    // 搜索轮次控制
    private int maxRounds = 1;  // 只发送1轮广播
    /**
     * With maxRounds 1, the first message 1 sees roundCount 1 >= 1 and finishes. startSearch does
     * not reset roundCount, so a second search on the same instance sees 2 >= 1 and also sends a
     * single round.
     */
    private int roundCount = 0;  // 当前轮次计数

    // 已发现的网关列表
    private ConcurrentHashMap<String, GatewayInfo> foundGateways = new ConcurrentHashMap<>();

    // 序列号
    private long serial = 8;

    // 广播接收器，接收UDP线程发送的网关信息
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                GatewayInfo gatewayInfo = (GatewayInfo) intent.getSerializableExtra("gatewayInfo");
                // Each response re-saves model, IP and Wi-Fi MAC, even for a uid already seen, so
                // the caches hold the newest values. The listener hears about a uid only on its
                // first arrival in this search.
                if (gatewayInfo != null && !ByteUtils.isEmpty(gatewayInfo.uid)) {
                    String uid = gatewayInfo.uid;
                    GatewayModelCache.saveGatewayModel(context, uid, gatewayInfo.model);
                    SocketModelCache.checkContext(context, uid);
                    GatewayIpCache.saveGatewayIp(context, uid, gatewayInfo.ip);
                    GatewayWifiMacCache.saveWifiMac(context, uid, NetworkUtils.getWifiMac(context));

                    if (!foundGateways.containsKey(uid)) {
                        foundGateways.put(uid, gatewayInfo);
                        notifyGatewayFound(gatewayInfo);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a bad cast of the extra, is printed and the Intent is
                // dropped.
                e.printStackTrace();
            }
        }
    };

    public GatewaySearcher(Context context) {
        this.context = context;
        initHandler();
    }

    /**
     * 开始搜索网关
     *
     * @param listener 搜索结果监听器
     */
    public void startSearch(GatewaySearchCallback listener) {
        // A null listener fails fast, before any socket or thread is created.
        if (listener == null) {
            throw new NullPointerException("OnUdpSearchGatewayListener is null");
        }
        this.listener = listener;
        // 先停止之前的搜索
        if (listenThread != null) {
            // Stops the previous listener thread before a new one is started on the reopened
            // socket.
            listenThread.stopListen();
        }

        UdpSocketManager.open();

        // 启动UDP监听线程
        listenThread = new UdpListenThread(context, UdpSocketManager.getSocket());
        listenThread.start();

        // 注册广播接收器
        BroadcastUtils.registerReceiver(searchReceiver, context, "UDP_BROADCAST_SEARCH_GATEWAY");

        // Clearing also drops a pending message 1 left over from an earlier search.
        clearResults();

        // The serial is set before doSearch so that the sending thread builds its packet with it.
        serial = GatewayQueryPacket.generateSerial();
        // 发送广播
        doSearch();
    }

    /**
     * 执行一轮搜索
     */
    private void doSearch() {
        // The round is counted on the calling thread before the send thread starts, so the check
        // in message 1 already sees it.
        increaseRound();

        new Thread() {
            @Override
            public void run() {
                // 构建查询数据包
                byte[] packet = GatewayQueryPacket.buildQueryPacket(context, null, serial);

                if (packet != null) {
                    // 构建广播地址列表
                    List<String> broadcastIps = new ArrayList<>();
                    // Targets are the global broadcast, each subnet broadcast, and the local IP
                    // when it is known and not 0.0.0.0. For example, four addresses give eight
                    // sends and 160 ms of sleeps.
                    broadcastIps.add("255.255.255.255");
                    broadcastIps.addAll(NetworkUtils.getBroadcastAddresses());

                    String localIp = NetworkUtils.getLocalIp(context);
                    if (!TextUtils.isEmpty(localIp) && !broadcastIps.contains(localIp) && !"0.0.0.0".equals(localIp)) {
                        broadcastIps.add(localIp);
                    }
                    Logger.debug(TAG, "doSearch()-broadcastIps:" + broadcastIps);


                    try {

                        // 向所有广播地址发送数据
                        for (String broadcastIp : broadcastIps) {
                            // 每个地址发送两遍
                            for (int i = 0; i < 2; i++) {
                                UdpSocketManager.send(context, packet, broadcastIp);
                                // 发包时间间隔
                                Thread.sleep(20);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 调度下一轮搜索或结束搜索
                    scheduleNextRound();
                } else {
                    Logger.error(TAG, "doSearch()-Could't obtain command.");
                    // Without a packet nothing is sent, and the search finishes at once with
                    // whatever was found.
                    scheduleFinish();
                }
            }
        }.start();
    }

    /**
     * 调度下一轮搜索
     */
    private void scheduleNextRound() {
        // Removing first keeps at most one pending round check. The 1200 ms delay is the listening
        // window after the last send.
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, 1200);
    }

    /**
     * 调度结束搜索
     */
    private void scheduleFinish() {
        // Sent without delay. Removing any pending message 2 first avoids reporting results twice.
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * 初始化消息处理器
     */
    private void initHandler() {
        // Bound to the main looper, so rounds, result delivery and stopSearch run on the main
        // thread even when the sending thread triggers them.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // 继续下一轮搜索
                        if (isRoundLimitReached()) {
                            scheduleFinish();
                        } else {
                            doSearch();
                        }
                        break;

                    case 2:
                        // 搜索完成
                        notifyResults(322);
                        // Results are delivered before teardown, so the listener gets the list
                        // while the receiver is still registered.
                        stopSearch();
                        break;
                }
            }
        };
    }

    /**
     * 清理搜索结果
     */
    private void clearResults() {
        foundGateways.clear();
        messageHandler.removeMessages(1);
    }

    /**
     * 停止搜索
     */
    public void stopSearch() {
        if (messageHandler != null) {
            // Clearing all messages cancels any pending round check or finish, so a manual stop
            // produces no onSearchFinished.
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (listenThread != null) {
            listenThread.stopListen();
        }

        UdpSocketManager.close();

        BroadcastUtils.unregisterReceiver(context, searchReceiver);
    }

    /**
     * 增加轮次计数
     */
    private synchronized void increaseRound() {
        roundCount++;
    }

    /**
     * 检查是否达到最大轮次
     */
    private synchronized boolean isRoundLimitReached() {
        return roundCount >= maxRounds;
    }

    /**
     * 通知找到设备
     */
    private void notifyGatewayFound(GatewayInfo gatewayInfo) {
        if (listener != null) {
            listener.onGatewayFound(gatewayInfo);
        }
    }

    /**
     * 通知搜索结果
     */
    private void notifyResults(int rtnCode) {
        if (listener != null) {
            // A fresh list is handed out, and it is empty when nothing was found.
            ArrayList<GatewayInfo> results = new ArrayList<>();
            if (!foundGateways.isEmpty()) {
                results.addAll(foundGateways.values());
            }
            listener.onSearchFinished(results);
        }
    }
}
