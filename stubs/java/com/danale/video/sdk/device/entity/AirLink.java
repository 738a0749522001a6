// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.danale.video.sdk.Danale;

/**
 * Wi-Fi provisioning of a camera by sound/light: start sends the network's name and password to the
 * cameras waiting for a network near the phone (danale/lan.json "waiting"), which join it and answer
 * the LAN search from then on (the network is kept in the app's preferences); stop ends the sending.
 */
public class AirLink {

    public static void start(Context context, String ssid, String password) {
        prefs(context).edit().putString("ssid", ssid).putString("password", password).commit();
    }

    public static void stop() {
    }

    /** The network last sent to the waiting cameras, null when none was. */
    public static String sentSsid() {
        return Danale.getContext() == null ? null : prefs(Danale.getContext()).getString("ssid", null);
    }

    public static String sentPassword() {
        return Danale.getContext() == null ? null : prefs(Danale.getContext()).getString("password", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("danale_airlink", Context.MODE_PRIVATE);
    }
}
