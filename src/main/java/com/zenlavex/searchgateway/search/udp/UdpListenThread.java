/*
 * Loops on the search socket until stopped or until receive fails, parsing each datagram and
 * broadcasting a GatewayInfo for every reply that carries a uid.
 */
package com.zenlavex.searchgateway.search.udp;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.protocol.ResponsePacketParser;
import com.zenlavex.searchgateway.util.BroadcastUtils;
import com.zenlavex.searchgateway.util.ByteUtils;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Reads the gateways' replies from the search socket and passes each gateway found to the searcher
 * as the local broadcast UDP_BROADCAST_SEARCH_GATEWAY (extra "gatewayInfo").
 */
public class UdpListenThread extends Thread {
    private final Context context;
    private final DatagramSocket socket;
    private volatile boolean listening = true;

    public UdpListenThread(Context context, DatagramSocket socket) {
        this.context = context;
        this.socket = socket;
    }

    @Override
    public void run() {
        // One 2048-byte buffer is reused; receive cuts a longer datagram to that size.
        byte[] buf = new byte[2048];
        while (listening && socket != null) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (Exception e) {
                // A failed receive, such as on a closed socket, ends the thread.
                break;
            }
            String hostIp = packet.getAddress() == null ? null : packet.getAddress().getHostAddress();
            // Copied to this packet's length so bytes left from an earlier, longer datagram are
            // not parsed.
            JSONObject json = ResponsePacketParser.parse(Arrays.copyOf(buf, packet.getLength()), hostIp, packet.getPort());
            // listening is checked again because a reply may arrive after stopListen; replies with
            // no uid are dropped.
            if (!listening || json == null || ByteUtils.isEmpty(json.optString("uid"))) {
                continue;
            }
            GatewayInfo gatewayInfo = new GatewayInfo(json.optString("uid"),
                    json.isNull("model") ? null : json.optString("model"), hostIp, json.optInt("servicePort"));
            Intent intent = new Intent("UDP_BROADCAST_SEARCH_GATEWAY");
            intent.putExtra("gatewayInfo", gatewayInfo);
            BroadcastUtils.sendBroadcast(context, intent);
        }
    }

    public void stopListen() {
        listening = false;
        interrupt();
    }
}
