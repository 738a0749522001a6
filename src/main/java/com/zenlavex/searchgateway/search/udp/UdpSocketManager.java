package com.zenlavex.searchgateway.search.udp;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.searchgateway.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The one UDP socket of the legacy gateway search: queries go out through it and the listen thread
 * reads the replies from it. Queries go to the search port (10000), or to the LAN address set in
 * AppDataHelper.
 */
public class UdpSocketManager {
    private static final String TAG = UdpSocketManager.class.getSimpleName();
    private static DatagramSocket socket;

    public static synchronized void open() {
        if (socket != null && !socket.isClosed()) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }
    }

    public static synchronized DatagramSocket getSocket() {
        return socket;
    }

    public static void send(Context context, byte[] bytes, String ip) {
        DatagramSocket s = getSocket();
        if (s == null) {
            Logger.error(TAG, "send()-socket is not open.");
            return;
        }
        String lanHost = AppDataHelper.getLanHost(context);
        String host = TextUtils.isEmpty(lanHost) ? ip : lanHost;
        try {
            s.send(new DatagramPacket(bytes, bytes.length,
                    new InetSocketAddress(host, AppDataHelper.getLanUdpPort(context))));
        } catch (Exception e) {
            Logger.warn(TAG, "send()-" + host + ":" + e);
        }
    }

    public static synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
