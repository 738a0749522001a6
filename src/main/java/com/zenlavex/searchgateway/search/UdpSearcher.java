/*
 * Searches for gateways with its own UDP socket. sendSearchBroadcast opens a fresh broadcast
 * socket, starts a receive thread and sends the query on the calling thread, while a 1200 ms
 * main-looper timeout marks the end of the search. The receive thread parses each datagram and
 * posts found gateways to the main thread as message 1, where they are cached and reported once
 * per uid; message 2 delivers the collected list. The pending timeout also serves as the busy flag
 * that refuses overlapping searches.
 */
package com.zenlavex.searchgateway.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.searchgateway.GatewaySearchCallback;
import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.cache.GatewayIpCache;
import com.zenlavex.searchgateway.cache.GatewayModelCache;
import com.zenlavex.searchgateway.cache.GatewayWifiMacCache;
import com.zenlavex.searchgateway.cache.SocketModelCache;
import com.zenlavex.searchgateway.protocol.GatewayQueryPacket;
import com.zenlavex.searchgateway.protocol.ResponsePacketParser;
import com.zenlavex.searchgateway.util.ByteUtils;
import com.zenlavex.searchgateway.util.Logger;
import com.zenlavex.searchgateway.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 网关或网关模块搜索器
 * 通过UDP广播发送查询命令，接收返回的网关设备信息
 */
public class UdpSearcher implements Handler.Callback {

    private static final String TAG = UdpSearcher.class.getSimpleName();

    // Context
    private Context context;

    // 搜索结果监听器
    private GatewaySearchCallback listener;

    // UDP Socket
    private DatagramSocket socket;

    // 接收线程
    private Thread receiveThread;

    // 运行标志
    private volatile boolean running = false;

    // 消息处理Handler
    private Handler handler;

    // 已发现的网关列表
    private ConcurrentHashMap<String, GatewayInfo> foundGateways = new ConcurrentHashMap<>();

    public UdpSearcher(Context context) {
        this.context = context;
        // This object is the Handler.Callback, so handleMessage processes both message types on
        // the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    private void createSocket() {
        // Closing the previous socket makes a receive thread still blocked on it throw, so that
        // thread's loop breaks.
        closeSocket();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public boolean sendSearchBroadcast() {
        // A pending message 2 means a search started less than 1200 ms ago, so the call returns
        // false without sending.
        if (handler.hasMessages(2)) {
            Logger.warn(TAG, "正在主机");
            return false;
        }
        foundGateways.clear();

        // 设置搜索结束的超时
        scheduleTimeout();
        // The 1200 ms window starts before the socket is even created, and it includes the 80 ms
        // pause and all send gaps below.
        createSocket();
        // 启动接收线程
        startReceiveThread();

        // 生成序列号
        long serial = GatewayQueryPacket.generateSerial();
        // 构建查询数据包
        byte[] packet = GatewayQueryPacket.buildQueryPacket(context, null, serial);
        // 获取所有子网广播地址
        List<String> broadcastIps = getBroadcastAddresses();
        Logger.debug(TAG, "broadcastIps:" + broadcastIps);

        try {
            // Pauses 80 ms after the thread starts and before sending. The caller's thread is
            // blocked for this pause and for every 20 ms gap below.
            Thread.sleep(80);

            // 向所有广播地址发送数据
            for (String broadcastIp : broadcastIps) {
                // 每个地址发送两遍
                for (int i = 0; i < 2; i++) {
                    // Port 10000 is used unless a LAN host is configured. For example, three
                    // addresses give six sends and 120 ms of gaps.
                    boolean isSendSuccess = sendPacket(packet, broadcastIp, 10000);
                    Logger.debug(TAG, "Udp data send result isSendSuccess:" + isSendSuccess);
                    // 发包时间间隔
                    Thread.sleep(20);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 获取所有可用的广播地址
     */
    private List<String> getBroadcastAddresses() {
        // Builds the same list as GatewaySearcher: global broadcast, subnet broadcasts, then the
        // local IP unless it is empty, a duplicate or 0.0.0.0.
        List<String> broadcastIps = new ArrayList<>();
        // 添加全局广播地址
        broadcastIps.add("255.255.255.255");
        // 添加所有子网广播地址
        broadcastIps.addAll(NetworkUtils.getBroadcastAddresses());

        // 添加本机IP
        String localIp = NetworkUtils.getLocalIp(context);
        if (!TextUtils.isEmpty(localIp) && !broadcastIps.contains(localIp) && !"0.0.0.0".equals(localIp)) {
            broadcastIps.add(localIp);
        }
        return broadcastIps;
    }

    /**
     * 发送UDP数据包
     */
    public boolean sendPacket(byte[] packetBytes, String ip, int port) {

        try {
            if (socket != null) {
                // When AppDataHelper returns a LAN host, it replaces both ip and port, so every
                // send goes to that one host instead of the broadcast address.
                String lanHost = AppDataHelper.getLanHost(context);
                InetSocketAddress socketAddress = TextUtils.isEmpty(lanHost) ? new InetSocketAddress(ip, port)
                        : new InetSocketAddress(lanHost, AppDataHelper.getLanUdpPort(context));
                DatagramPacket packet = new DatagramPacket(packetBytes, 0, packetBytes.length, socketAddress);
                socket.send(packet);
                // True only means the datagram was handed to the socket. A null socket or a send
                // error gives false.
                return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动接收线程
     */
    private void startReceiveThread() {
        // Set before the thread starts so that its loop condition holds on entry.
        running = true;

        if (receiveThread != null) {
            receiveThread.interrupt();
        }

        receiveThread = new Thread() {
            @Override
            public void run() {
                // One buffer is reused for every datagram, so each payload is copied out to its
                // exact length before the next receive overwrites it. Longer datagrams are cut at
                // 2048 bytes.
                byte[] buf = new byte[2048];
                while (running) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        if (socket != null) {
                            // 接收数据
                            socket.receive(packet);
                            int len = packet.getLength();
                            byte[] bytes = Arrays.copyOf(buf, len);

                            Logger.debug(TAG, "Receive udp data.buffer.len:" + bytes.length + ",len:" + len);

                            // 获取发送方IP和端口
                            String hostIp;
                            try {
                                // Any failure reading the sender address gives null instead of
                                // ending the loop.
                                hostIp = ((InetSocketAddress) packet.getSocketAddress()).getAddress().getHostAddress().trim();
                            } catch (Exception e) {
                                hostIp = null;
                                e.printStackTrace();
                            }
                            int hostPort = packet.getPort();

                            // 处理接收到的消息
                            handleResponse(bytes, hostIp, hostPort);
                        } else {
                            Logger.error(TAG, "DatagramSocket is null.");
                            break;
                        }
                    } catch (IOException e) {
                        // Any IO error ends the loop, including the one raised when stop() or the
                        // next search closes the socket.
                        e.printStackTrace();
                        break;
                    }
                }
                Logger.debug(TAG, "Receive data thread over." + this);
            }
        };
        receiveThread.start();
    }

    /**
     * 处理接收到的UDP数据包
     */
    public void handleResponse(byte[] message, String hostIp, int hostPort) {
        JSONObject jsonObject = ResponsePacketParser.parse(message, hostIp, hostPort);

        // A non-null uid key is required. model and servicePort are optional, and the port stays 0
        // when absent.
        if (jsonObject != null && !jsonObject.isNull("uid")) {
            GatewayInfo gatewayInfo = new GatewayInfo();

            String uid = jsonObject.optString("uid");
            if (ByteUtils.isEmpty(uid)) {
                Logger.warn(TAG, "udpSearchGateway()-Data is wrong.");
                return;
            }
            gatewayInfo.uid = uid;

            if (!jsonObject.isNull("model")) {
                String model = jsonObject.optString("model");
                gatewayInfo.model = model;
            }

            if (!ByteUtils.isEmpty(hostIp)) {
                gatewayInfo.ip = hostIp;
            }

            if (!jsonObject.isNull("servicePort")) {
                int servicePort = jsonObject.optInt("servicePort");
                gatewayInfo.port = servicePort;
            }

            // Posting through the Handler moves caching and callbacks from the receive thread to
            // the main thread.
            postGatewayFound(gatewayInfo);
        }
    }

    /**
     * 停止接收线程
     */
    public void stop() {
        // Clearing the flag does not unblock a pending receive(); closing the socket below is what
        // ends the thread.
        running = false;

        if (receiveThread != null) {
            receiveThread.interrupt();
        }

        final DatagramSocket oldSocket = socket;
        new Thread() {
            public void run() {
                if (oldSocket != null) {
                    oldSocket.close();
                }
            }
        }.start();

        // Removes a pending timeout, so a stopped search does not call onSearchFinished.
        handler.removeCallbacksAndMessages(null);
    }

    private void closeSocket() {
        // 关闭socket
        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket.disconnect();
        }
    }

    /**
     * 调度超时处理
     */
    private void scheduleTimeout() {
        handler.removeMessages(2);
        // Message 2 fires 1200 ms later. The socket and receive thread stay open after it until
        // stop() or the next search replaces them.
        handler.sendEmptyMessageDelayed(2, 1200);
    }

    /**
     * 发送找到网关的消息
     */
    private void postGatewayFound(GatewayInfo gatewayInfo) {
        Message message = handler.obtainMessage(1);
        message.obj = gatewayInfo;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    GatewayInfo gatewayInfo = (GatewayInfo) msg.obj;
                    if (gatewayInfo != null && !ByteUtils.isEmpty(gatewayInfo.uid)) {
                        String uid = gatewayInfo.uid;
                        // Caches are refreshed for every reply, including repeats of a known uid.
                        // The listener is told only once per uid until the next search clears the
                        // map.
                        GatewayModelCache.saveGatewayModel(context, uid, gatewayInfo.model);
                        SocketModelCache.checkContext(context, uid);
                        GatewayIpCache.saveGatewayIp(context, uid, gatewayInfo.ip);
                        GatewayWifiMacCache.saveWifiMac(context, uid, NetworkUtils.getWifiMac(context));

                        if (!foundGateways.containsKey(uid)) {
                            foundGateways.put(uid, gatewayInfo);
                            if (listener != null) {
                                listener.onGatewayFound(gatewayInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                if (listener != null) {
                    // The list is a fresh copy, empty when nothing answered. Replies that arrive
                    // later are still cached, added to the map and reported through
                    // onGatewayFound.
                    ArrayList<GatewayInfo> results = new ArrayList<>();
                    if (!foundGateways.isEmpty()) {
                        results.addAll(foundGateways.values());
                    }
                    listener.onSearchFinished(results);
                }
                break;
        }
        return false;
    }

    public void setListener(GatewaySearchCallback listener) {
        // Must be set before results arrive. With no listener, gateways are still cached but
        // nobody is notified.
        this.listener = listener;
    }
}
