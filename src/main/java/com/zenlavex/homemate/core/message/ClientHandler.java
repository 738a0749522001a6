/*
 * Acts as the MINA I/O handler for the TCP connector that ConnectionManager builds. Each received
 * frame arrives as a byte array from FrameDecoder. It is submitted through
 * ThreadManager.submitSingleTask, so the I/O thread returns before the message is handled. The
 * task then passes it, with the sender's IP and port, to MessageHandler and records the time for
 * that IP. One shared instance holds the dispatcher and the pool, and the context is static.
 * Session creation, closing and exceptions are only logged.
 */
package com.zenlavex.homemate.core.message;

import android.content.Context;

import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.SocketTimeCache;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {
	private final static String TAG = ClientHandler.class.getSimpleName();
	private static ClientHandler instance = null;
	private static Context context;
	private MessageHandler messageDispatcher;
	private ThreadManager threadPool;
	
	/**
	 * Builds a new instance only when none exists or no context is stored; otherwise the passed
	 * context is ignored and the existing handler, with its first context, is returned.
	 */
	public static ClientHandler getInstance(Context context) {
		if (instance == null || ClientHandler.context == null) {
			DebugLog.getCommAlt().debug("Init mina handler.sMinaClientHandler:" + instance + ",sContext:" + ClientHandler.context);
			createInstance(context);
		}
		return instance;
	}
	
	/**
	 * Drops only the instance and leaves the static context, so the next getInstance builds a new
	 * handler whose constructor overwrites it; createConnector calls this before installing a
	 * fresh handler.
	 */
	public static void reset() {
		instance = null;
	}
	
	private ClientHandler(Context context) {
		// Stored statically so the task in messageReceived can pass it to the dispatcher.
		ClientHandler.context = context;
		messageDispatcher = new MessageHandler(context);
		threadPool = ThreadManager.getInstance();
	}
	
	private synchronized static void createInstance(Context context) {
		instance = new ClientHandler(context);
	}

	@Override
	public void exceptionCaught(final IoSession session, final Throwable cause) throws Exception {
		DebugLog.getComm().error("exceptionCaught()-session:" + session);
		if (cause != null) {
			cause.printStackTrace();
		}
	}

	@Override
	public void messageReceived(final IoSession session, final Object message) {
		try {
			threadPool.submitSingleTask(new Runnable() {
				@Override
				public void run() {
					InetSocketAddress inetSocketAddress = (InetSocketAddress) session.getRemoteAddress();
					InetAddress fromInetAddress = inetSocketAddress.getAddress();
					String ip = fromInetAddress.getHostAddress();
					int port = inetSocketAddress.getPort();
					// The cast relies on the codec filter delivering the byte arrays that
					// FrameDecoder writes.
					byte[] msgByte = (byte[]) message;
					try {
						messageDispatcher.handleMessage(context, msgByte, ip, port);
					} catch (Exception e) {
						e.printStackTrace();
						DebugLog.getComm().errorTrace(e);
					}
					// Runs even when dispatching threw, because the inner catch lets execution
					// fall through.
					SocketTimeCache.saveCurrentTime(ip);// 保存当前时间
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		DebugLog.getComm().info("sessionCreated()-session:" + session);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		DebugLog.getComm().error("sessionClosed()-session:"+session+",isConneted:" + session.isConnected());
	}

}
