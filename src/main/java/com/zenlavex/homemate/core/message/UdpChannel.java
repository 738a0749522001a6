/*
 * Holds one static non-blocking datagram channel with broadcast enabled, bound to local port
 * 10000, for sending LAN packets to the configured LAN UDP port. open must run before any send.
 * sendTo returns 0 once channel.send returns without throwing, and 258 otherwise. When the channel
 * is not open, sendTo reopens it through restart but does not resend that packet. sendBroadcast
 * sends to the stored LAN host, or to the network broadcast address when none is stored.
 */
package com.zenlavex.homemate.core.message;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.util.NetUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * 负责UDP协议的发送。
 */
public class UdpChannel {
	private final static String TAG = UdpChannel.class.getSimpleName();
	private static DatagramChannel channel = null;

	/**
	 * 重新启动UDP,尝试重连
	 */
	public static void restart() {
		close();
		open();
	}

	public static int sendBroadcast(Context context, byte[] message) {
		String ip = AppDataHelper.getLanHost(context) != null ? AppDataHelper.getLanHost(context) : NetUtils.getBroadcastAddress(context);
		int state = sendTo(message, ip);
		return state;
	}

	/**
	 * UDP发送数据
	 * 
	 * @param message
	 * @param ip
	 *            发送的对象的IP
	 * @return 发送的结果，如果为成功，则会正常执行
	 */
	public static int sendTo(byte[] message, String ip) {
		int state = 258;
		try {
			if (isOpen()) {
				InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, AppDataHelper.getLanUdpPort(null));
				ByteBuffer buffer = ByteBuffer.wrap(message);
				channel.send(buffer, inetSocketAddress);
				state = 0;
			} else {
				DebugLog.getComm().error("udpSend()-receiveChannel is null.");
				restart();
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
		return state;
	}

	/**
	 * 关闭UDP
	 */
	public static void close() {
		if (channel != null) {
			// disconnect and close sit in separate try blocks, so a failing disconnect still lets
			// close run; the field keeps the closed channel, and isOpen then reports false.
			try {
				channel.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
	}

	/**
	 * 准备好UDP通道,正常发送之前，必须调用此方法
	 */
	public static void open() {
		try {
			channel = DatagramChannel.open();
			channel.configureBlocking(false);
			DatagramSocket datagramSocket = channel.socket();
			if (datagramSocket != null) {
				// Reuse-address is set before bind, which it must precede to take effect;
				// broadcast permission lets sendBroadcast reach a broadcast address.
				datagramSocket.setReuseAddress(true);
				datagramSocket.setBroadcast(true);
				datagramSocket.bind(new InetSocketAddress(10000));
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
	}

	/**
	 * 通道是否已经open.返回{@link #open()}是否已经被调用。
	 * 
	 * @return true，未调用{@link #close()}方法，false，已执行{@link #close()}
	 */
	public static boolean isOpen() {
		// True from a successful open until close; false before any open.
		boolean open  =(channel != null && channel.isOpen());
		return open;
	}
}
