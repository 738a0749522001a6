/*
 * Writes the screen state to AppFlagPrefs on each screen broadcast.
 */
package com.zenlavex.homemate.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.prefs.AppFlagPrefs;

/**
 * Keeps the screen state (AppFlagPrefs.isScreenOn) that decides whether a shake is accepted.
 */
public class PhoneScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no case below, so nothing is written.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppFlagPrefs.setScreenOn(context, false);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            AppFlagPrefs.setScreenOn(context, true);
        }
    }
}
