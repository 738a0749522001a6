/*
 * Resolves the cloud server host on a background task and hands IPv4 and IPv6 address lists to the
 * registered callbacks, racing the lookup against a timeout message on a main-looper Handler. That
 * queued message is the in-progress flag: isResolving is true only while it waits, so resolve
 * returns early during a lookup. Whichever of lookup or timeout delivers first removes it, so the
 * other delivers nothing. Callbacks are one-shot: the set is cleared after each notification, so
 * callers add theirs again before each resolve.
 */
package com.zenlavex.homemate.core.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.mina.util.ConcurrentHashSet;

public class DnsResolver {
		
		private static DnsResolver instance;
		
		private Future lookupTask;
		
		public interface DnsCallback {
			void onResult(String[] ipv4List, String[] ipv6List);
		}
		
		private ConcurrentHashSet<DnsCallback> callbacks = new ConcurrentHashSet<DnsCallback>();
		
		private static final int DNS_CALLBACK = 1;
		
		/**
		 * Only grows: resolve raises it to a larger request and never lowers it, so a 2000 ms
		 * request still waits 6000 ms.
		 */
		private long timeoutMillis = 6 * 1000;
		
		private Handler timeoutHandler;
		
		private DnsResolver(){}
		
		public static DnsResolver getInstance() {
			if (instance == null) {
				// Locks on a string literal; the same literal guards the callback set.
				synchronized ("DnsResolverLock") {
					if (instance == null) {
						instance = new DnsResolver();
					}
				}
			}
			return instance;
		}
		
		/**
		 * 解析服务器域名并通过回调返回IP地址。采用异步方式。
		 * 
		 * @param domain 域名，仅用于日志
		 * @param timeoutInMillSec 异步超时时间
		 */
		public void resolve(String domain, long timeoutInMillSec) {
			DebugLog.getComm().debug("dnsDomain()-domain:"+domain+",timeout:"+timeoutInMillSec);
			if (domain == null) {
				throw new NullPointerException("Domain is null");
			}
			if (isResolving()) {
				DebugLog.getComm().warn("dnsDomain()-Parsing "+domain);
				return;
			}
			if (timeoutInMillSec > timeoutMillis) {
				timeoutMillis = timeoutInMillSec;
			}
			// Requests cancellation, with interrupt, of an earlier lookup that may still be
			// running after its timeout fired.
			if (lookupTask != null) {
				lookupTask.cancel(true);
			}
			Runnable lookupRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						InetAddress[] addresses = InetAddress.getAllByName("cloud-server.example");
						// Results are delivered only while the timeout is still pending; a lookup
						// finishing after it is dropped.
						if (isResolving()) {
							if (addresses != null && addresses.length > 0) {
								int length = addresses.length;
								List<String> ipv4List=new ArrayList<String>();
								List<String> ipv6List=new ArrayList<String>();
								for (int i = 0; i < length; i++) {
									String ip = addresses[i].getHostAddress();
									DebugLog.getComm().info("ip:"+ip);
									// Any address not recognised as IPv4 goes to the IPv6 list.
									if(NetUtils.isIpv4(ip)){
										ipv4List.add(ip);
									}else{
										ipv6List.add(ip);
										DebugLog.getCommAlt().warn(ip+" is ipv6");
									}
								}
								int length1=ipv4List.size();
								String[] ipv4Array=new String[length1];
								for (int i = 0; i < length1; i++) {
									ipv4Array[i]=ipv4List.get(i);
								}
								int length2=ipv6List.size();
								String[] ipv6Array=new String[length2];
								for (int i = 0; i < length2; i++) {
									ipv6Array[i]=ipv6List.get(i);
								}
								// Either array may be empty; null for both means no addresses, a
								// lookup error or a timeout.
								notifyCallbacks(ipv4Array,ipv6Array);
							} else {
								notifyCallbacks(null,null);
							}
						}
					} catch (UnknownHostException e) {
						DebugLog.getComm().errorTrace(e);
						if (isResolving()) {
							notifyCallbacks(null,null);
						}
					} catch (Exception e) {
						DebugLog.getComm().errorTrace(e);
						if (isResolving()) {
							notifyCallbacks(null,null);
						}
					}
				}
			};
			// The timeout is queued before the task is submitted, so the lookup sees isResolving true.
			initHandler();
			cancelTimeout();
			scheduleTimeout();
			lookupTask = ThreadManager.getInstance().submitSocketTask(lookupRunnable);
		}
		
		/**
		 * 是否正在解析
		 * 
		 * @return true，正在解析域名，false，未调用解析方法。
		 */
		public boolean isResolving() {
			// False before the first resolve, because the handler does not exist yet.
			return timeoutHandler != null && timeoutHandler.hasMessages(DNS_CALLBACK);
		}
		
		private void cancelTimeout() {
			timeoutHandler.removeMessages(DNS_CALLBACK);
		}
		
		private void scheduleTimeout() {
			timeoutHandler.sendEmptyMessageDelayed(DNS_CALLBACK, timeoutMillis);
		}
		
		private void initHandler() {
			if (timeoutHandler == null) {
				// Bound to the main looper, so a timeout notifies callbacks on the main thread,
				// while a lookup result notifies them on the worker thread.
				timeoutHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case DNS_CALLBACK:
							if (lookupTask != null) {
								lookupTask.cancel(true);
							}
							notifyCallbacks(null,null);
							break;

						default:
							break;
						}
					}
				};
			}
		}
		
		private void notifyCallbacks(String[] ipv4List,String[] ipv6List) {
			// Clearing the pending message first ends the resolving state, so the other path then
			// sees isResolving false and does not notify again.
			cancelTimeout();
			synchronized ("DnsResolverLock") {
				if (callbacks != null && !callbacks.isEmpty()) {
					for (DnsCallback callback : callbacks) {
						if (callback != null) {
							callback.onResult(ipv4List,ipv6List);
						}
					}
					callbacks.clear();
				}
			}
		}
		
		public void addCallback(DnsCallback callback) {
			if (callback != null) {
				synchronized ("DnsResolverLock") {
					callbacks.add(callback);
				}
			}
		}
		
		public void removeCallback(DnsCallback callback) {
			if(callback != null){
				synchronized ("DnsResolverLock") {
					callbacks.remove(callback);
				}
			}
		}
		
	}
