package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.util.NetUtils;

/**
 * The network availability last seen, updated when the app connects to the server.
 */
public class NetworkStatusHelper {
    private static volatile boolean networkAvailable = true;

    public static void updateNetworkStatus() {
        networkAvailable = NetUtils.isNetworkAvailable(ViHomeApplication.getContext());
    }

    public static boolean getNetworkStatus() {
        return networkAvailable;
    }
}
