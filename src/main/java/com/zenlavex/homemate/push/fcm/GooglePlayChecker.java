/*
 * Asks Google Play services whether they are usable on this device and reduces the answer to a
 * boolean, logging the raw result code and its error text. It is one static call that keeps no
 * state between calls.
 */
package com.zenlavex.homemate.push.fcm;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 检测是否有Google Play服务
 */
public class GooglePlayChecker {

    /**
     * 是否有谷歌服务
     */
    public static boolean isGooglePlayAvailable(Context context) {
        // Starts as available, so any result code not in the list below leaves the answer true.
        boolean isConnected = true;
        try {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            String gpErrStr = GoogleApiAvailability.getInstance().getErrorString(code);
            DebugLog.getCommAlt().debug("Google Service connect result is " + code + "," + "gpErrStr:" + gpErrStr);
            // Only these eight codes turn the result false. Every other code keeps it true.
            if (code == -1
                    || code == 1
                    || code == 3
                    || code == 9
                    || code == 16
                    || code == 20
                    || code == 5
                    || code == 13) {
                DebugLog.getCommAlt().warn("Google Service disable.");
                isConnected = false;
            }
        } catch (Exception ex) {
            DebugLog.getCommAlt().errorTrace(ex);
            isConnected = false;
        }
        return isConnected;
    }

}
