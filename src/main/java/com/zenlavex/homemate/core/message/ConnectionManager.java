/*
 * Keeps one MINA TCP connector and a map from a key, either a gateway uid or "server" for the
 * cloud connection, to the ConnectFuture of that key's connection. init, and recovery inside
 * tryConnect, build the connector with the frame codec and ClientHandler. connect and
 * connectServer close the key's old connection, then try again with retries and store the future
 * only on success. sendMessage looks the future up by key, writes on its session and waits for the
 * write. sendMessage and tryConnect turn a failure code into 319 when NetUtils reports no network.
 */
package com.zenlavex.homemate.core.message;

import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.RequestConf;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.DeviceIdAdjuster;
import com.zenlavex.homemate.core.NetStateNotifier;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.MixpadUidHelper;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.searchgateway.cache.GatewayIpCache;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectionManager {

	/**
	 * Holds only futures that reported connected when tryConnect stored them; closeConnection and
	 * closeAll remove them, but a link that drops later stays here until then.
	 */
	private static ConcurrentHashMap<String, ConnectFuture> connectFutures = new ConcurrentHashMap<String, ConnectFuture>();
	/**
	 * Replaced wholesale by createConnector; volatile so connecting threads see the newest
	 * instance.
	 */
	private static volatile NioSocketConnector connector = new NioSocketConnector();
	/**
	 * Private and only ever set false, so tryConnect always takes the rebuild path when it finds
	 * the connector disposed.
	 */
	private static volatile boolean minaDisposed = false;

	public static void init() {
		DebugLog.getCommAlt().warn("Init mina");
		createConnector();
	}

	private static void createConnector() {
		try {
			// Existing sessions and the old connector are torn down before the handler is dropped
			// and a new connector is built; an exception part-way is logged and leaves the
			// connector as far as it got configured.
			closeAll();
			ClientHandler.reset();
			minaDisposed = false;
			connector = new NioSocketConnector();
			// Frames pass through this codec before the handler, so ClientHandler receives whole
			// byte arrays.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));
			connector.setHandler(ClientHandler.getInstance(ViHomeApplication.getContext()));
			connector.setConnectTimeoutMillis(4 * 1000);
			SocketSessionConfig cfg = connector.getSessionConfig();
			cfg.setReuseAddress(true);
			cfg.setKeepAlive(true);
			// MINA counts the write timeout in seconds, so this is 5 s.
			cfg.setWriteTimeout(5);
			cfg.setTcpNoDelay(true);
			// A linger of 0 makes close discard unsent data and reset the connection.
			cfg.setSoLinger(0);

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}

	}

	/**
	 * 发送的消息到服务器
	 * 
	 * @param key 标识符uid 或gateUid
	 * @param message
	 *            消息byte.
	 */
	public static int sendMessage(String key, byte[] message, RequestConfig requestConfig, long serial) {
		// 259 for a null key or message; otherwise it starts at 258 and becomes 0 only when the
		// write future reports written.
		int result;
		if (message == null || key == null) {
			result = 259;
			DebugLog.getCommAlt().error("target:null,message:null one or more obj is null.serial:" + serial);
		} else {
			// 请求服务器时使用服务器连接
			String connectKey = key;
			// Target 1 sends on the cloud connection whatever key is given; the key then appears
			// only in log text.
			if(requestConfig.target == 1){
				connectKey = "server";
			}
			result = 258;
			try {
				if (connectFutures.containsKey(connectKey)) {
					final ConnectFuture connectFuture = connectFutures.get(connectKey);
					// No lock on the future while the write is awaited: a MINA future is its own lock, and the
					// I/O thread takes it while it opens the session, before it sends the session's first write.
					IoSession ioSession = connectFuture.getSession();
					if (ioSession != null) {
						final WriteFuture future = ioSession.write(message);
						if (future != null) {
							RequestConf requestConf = requestConfig.requestConf;
							// A positive lastTimeoutTime bounds the wait in milliseconds; without
							// it the caller blocks until MINA finishes or fails the write, and a
							// write still pending after a bounded wait leaves the result at 258.
							if(requestConf != null && requestConf.lastTimeoutTime > 0){
								future.awaitUninterruptibly(requestConf.lastTimeoutTime);
							}else{
								future.awaitUninterruptibly(); // 等待
							}
							if (future.isWritten()) {
								DebugLog.getComm().info("isWritten:true,serial:" + serial+",ioSession:"+ioSession);
								result = 0;
							} else {
								DebugLog.getComm().warn("Fail to write message to " + key + ",serial:" + serial+",ioSession:"+ioSession+"\n"+connectFutures);
							}
						} else {
							DebugLog.getComm().error("Could not obtain WriteFuture,request " + key + " fail.serial:" + serial);
						}
					} else {
						DebugLog.getComm().error(key + " ioSession is null.serial:" + serial);
					}
				} else {
					DebugLog.getComm().error(connectFutures + " not contain " + connectKey + ",serial:" + serial);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
		// Every failure, including 259 for null input, becomes 319 when no network is available.
		if (result != 0) {
			if (!NetUtils.isNetworkAvailable(ViHomeApplication.getContext())) {
				result = 319;
			}
		}
		return result;
	}

	/**
	 * Closes each session at once, cancels its future and empties the map, then disposes the
	 * connector, so a later tryConnect finds it disposed and rebuilds it through createConnector.
	 */
	public static void closeAll() {
		if (connectFutures != null && !connectFutures.isEmpty()) {
			for (Map.Entry<String, ConnectFuture> entry : connectFutures.entrySet()) {
				ConnectFuture connectFuture = entry.getValue();
				if (connectFuture != null) {
					// 关闭IoSession连接
					IoSession ioSession = connectFuture.getSession();
					if (ioSession != null) {
						ioSession.closeNow();
					}
					connectFuture.cancel();
				}
			}
			connectFutures.clear();
		}
		// The connector is disposed unless it is already disposed or disposing.
		if (connector != null && !connector.isDisposed() && !connector.isDisposing()) {
			try {
				connector.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
	}

	/**
	 * The entry is removed first, so isConnected and sendMessage stop seeing it at once;
	 * close(false) lets queued writes flush, unlike closeNow in closeAll, and a null or unknown
	 * key only logs.
	 */
	private static void closeConnection(String key) {
		DebugLog.getComm().error("key:" + key);
		if (key != null) {
			try {
				ConnectFuture connectFuture = connectFutures.remove(key);
				if (connectFuture != null) {
					IoSession ioSession = connectFuture.getSession();
					if (ioSession != null) {
						ioSession.close(false);
					}
					connectFuture.cancel();
				}
			} catch (Exception e) { 
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
	}

	public static void disconnect(String uid) {
		closeConnection(uid);
	}

	public static int connectServer(String domain) {
		// The old server connection is dropped even if the new attempt fails; the literal default
		// host gets one attempt, any other domain two, and only a success asks NetStateNotifier to
		// check.
		closeConnection("server");
		boolean isDefaultServer = "cloud-server.example".equals(domain);
		int retryCount = isDefaultServer ? 1 : 2;// 连接尝试次数
		int result = connectWithRetry("server", domain, retryCount, true);
		if (result == 0) {
			NetStateNotifier.getInstance().requestCheck();
		}
		return result;
	}

	/**
	 * 连接网关
	 * 
	 * @param gatewayUid
	 * @return
	 */
	public static int connect(String gatewayUid) {
		DebugLog.getComm().debug("uid:" + gatewayUid);
		String gatewayIp = GatewayIpCache.getGatewayIp(ViHomeApplication.getContext(), gatewayUid);
		// 如果是mixpad网关，则sIp强制指为127.0.0.1
		if (AppUtils.isMixPadBuild() && StringUtil.isEqual(gatewayUid, MixpadUidHelper.getMixpadUid())) {
			gatewayIp = "127.0.0.1";
		}
		int result;
		// Without an IP this returns 1 and leaves any existing connection for the uid untouched;
		// only with an IP is the old one closed before two attempts.
		if (StringUtil.isEmpty(gatewayIp)) {
			DebugLog.getComm().error("uid:" + gatewayUid + " Can't obtain ip");
			result = 1;
		} else {
			closeConnection(gatewayUid);
			final int timeoutCount = 2;
			result = connectWithRetry(gatewayUid, gatewayIp, timeoutCount, false);
		}
		return result;
	}

	/**
	 * Clamps the count to 1..3 and retries only a 258 result, after a 1 s pause; 0, 319 or any
	 * other code ends the loop. Example: count 2 with 258 twice gives two attempts, one sleep, and
	 * returns 258. An interrupt during the pause stops retrying and returns the last result.
	 */
	private static int connectWithRetry(String gatewayUid, String gatewayIp, int timeoutCount, boolean isServer) {
		int retryCount = timeoutCount;
		if (retryCount < 1) {
			retryCount = 1;
		} else if (retryCount > 3) {
			retryCount = 3;
		}
		int result = 258;
		for (int count = 0; count < retryCount; count++) {
			result = tryConnect(gatewayUid, gatewayIp, isServer);
			if (result == 258 && count < retryCount - 1) {
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					DebugLog.getComm().errorTrace(e);
					break;
				}
			} else {
				break;
			}
		}
		return result;
	}

	private static int tryConnect(String gatewayUid, String gatewayIp, boolean isConnectServer){
		DebugLog.getCommAlt().debug("key:" + gatewayUid + ",ip:" + gatewayIp + ",isConnectServer:" + isConnectServer);
		int connectFutureState = 258;
		if (connector == null) {
			DebugLog.getComm().error("sConnector is null");
		} else {
			try {
				// A disposed connector is rebuilt before connecting; createConnector calls
				// closeAll, so this also closes every other stored connection.
				if (connector.isDisposed() || connector.isDisposing()) {
					if (minaDisposed) {
						DebugLog.getComm().error("Mina has been disposed.");
						return connectFutureState;
					} else {
						DebugLog.getComm().error("Mina is disposed,reset mina.");
						createConnector();
					}
				}
				// The key "server" selects the server port; any other key selects the LAN TCP
				// port.
				int port = gatewayUid.equals("server") ? AppDataHelper.getServerPort(ViHomeApplication.getContext()) : AppDataHelper.getLanTcpPort(ViHomeApplication.getContext());
				// 3 s for gateways; for the server, the value
				// DeviceIdAdjuster.adjustIdByDeviceType returns for 4000 ms.
				long socketTimeout = 3 * 1000;
				if (isConnectServer) {
					socketTimeout = DeviceIdAdjuster.adjustIdByDeviceType(ViHomeApplication.getContext(), 4 * 1000);
				}
				connector.setConnectTimeoutMillis(socketTimeout);
				DebugLog.getComm().debug(gatewayUid + " start to connect " + gatewayIp + "(" + port + "),timeout:" + socketTimeout);
				InetSocketAddress inetSocketAddress = new InetSocketAddress(gatewayIp, port);
				final ConnectFuture connectFuture = connector.connect(inetSocketAddress);
				connectFuture.awaitUninterruptibly(socketTimeout); // 等待
				// A future not done after the wait is cancelled, and isConnected on it then
				// reports false, so nothing is stored.
				if (!connectFuture.isDone()) {
					connectFuture.cancel();
				}
				if (connectFuture.isConnected()) {
					// Replaces any earlier future under the same key.
					connectFutures.put(gatewayUid, connectFuture);
					DebugLog.getComm().info(gatewayUid + " connect " + gatewayIp + " success.");
					connectFutureState = 0;
				} else {
					DebugLog.getComm().error("Fail to connect " + gatewayUid + ",ip:" + gatewayIp + ",port:" + port + ",socketTimeout:" + connector.getConnectTimeoutMillis());
					if(!NetUtils.isNetworkAvailable(ViHomeApplication.getContext())){
						connectFutureState = 319;
					}
				}
			}  catch (Exception e) {
				DebugLog.getComm().errorTrace(e);
				DebugLog.getComm().error("Fail to connect " + gatewayUid + ",ip:" + gatewayIp);
				// A connector without a handler is rebuilt, which also closes every stored
				// connection through closeAll.
				if (connector.getHandler() == null) {
					DebugLog.getComm().error("Mina handler is not set,reset handler.");
					createConnector();
				}
				if(!NetUtils.isNetworkAvailable(ViHomeApplication.getContext())){
					connectFutureState = 319;
				}
			} 
		}
		return connectFutureState;
	}

	/**
	 * 是否已连接服务器
	 */
	public static boolean isServerConnected() {
		return isConnected("server",true);
	}
	
	/**
	 * 是否已连接网关
	 * 
	 * @param uid
	 */
	public static boolean isConnected(String uid) {
		if (StringUtil.isEmpty(uid)) {
			DebugLog.getComm().error("uid is null or empty.uid:" + uid);
			return false;
		} else {
			return isConnected(uid, false);
		}
	}
	
	/**
	 * A true isConnectServer ignores uid and checks the "server" entry; the result is true only
	 * when a stored future has a session MINA still reports connected.
	 */
	public static boolean isConnected(String uid, boolean isConnectServer) {
		if (isConnectServer) {
			uid = "server";
		}
		ConnectFuture connectFuture = connectFutures.get(uid);
		if (connectFuture == null) {
			DebugLog.getComm().error("Not found " + uid + " in sConnectFutures:" + connectFutures);
			return false;
		} else {
			IoSession ioSession = connectFuture.getSession();
			if (ioSession != null) {
				boolean isConnected = ioSession.isConnected();
				if (!isConnected) {
					DebugLog.getComm().error("key:" + uid + " disconnect,ioSession:" + ioSession);
				} else {
					DebugLog.getComm().info(uid + " is connected.");
				}
				return isConnected;
			} else {
				DebugLog.getComm().error("ioSession is empty");
				return false;
			}
		}
	}
	
	/**
	 * Returns null for an empty or unknown key or a future without a session; unlike isConnected
	 * it does not check whether the session is still open.
	 */
	public static IoSession getSession(String key) {
		if(!TextUtils.isEmpty(key)){
			ConnectFuture connectFuture = connectFutures.get(key);
			if(connectFuture != null){
				return connectFuture.getSession();
			}
		}
		return null;
	}
}
