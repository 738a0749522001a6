package com.zenlavex.homemate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtil {

	/**
	 * True when any interface is connected or still connecting, so a link that is coming up
	 * already counts as online. A null service or a null network list gives false.
	 */
	public static  boolean isNetworkConnected(Context context) {
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	private static Uri preferApn2Uri = Uri
			.parse("content://telephony/carriers/preferapn2");

	private static String enableEthernetAction = "com.android.action.enable_ethernet";

	private static String disableEthernetAction = "com.android.action.disable_ethernet";


	/**
	 * 本地增加路径的符号。
	 */
	public static String separator = "/";
}
