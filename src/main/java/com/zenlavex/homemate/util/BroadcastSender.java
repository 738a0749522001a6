/*
 * Wraps LocalBroadcastManager so that receivers in this app can register for a set of actions,
 * receive in-process broadcasts sent with sendLocalBroadcast, and unregister. A receiver only sees
 * intents sent after its registration.
 */
package com.zenlavex.homemate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Arrays;

/**
 * 本地广播工具
 */
public class BroadcastSender {
    private static final String TAG = BroadcastSender.class.getSimpleName();

    /**
     * 为指定的actions注册本地广播接收者
     *
     * @param receiver -BroadcastReceiver
     * @param actions  -actions
     */
    public static void registerActions(Context context, BroadcastReceiver receiver, String... actions) {
        // Any null argument or an empty action list logs the arguments and registers nothing.
        if (receiver == null || context == null || actions == null || actions.length == 0) {
            DebugLog.getComm().error("recBroadcast()-receiver:" + receiver + ",context:" + context + ",actions:" + Arrays.toString(actions));
            return;
        }

        // One filter carries every action, so a single registration covers them all.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver, Context context) {
        // Any exception is swallowed without logging, unlike in registerActions.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
    }

    public static void sendLocalBroadcast(Context context,Intent intent){
        // Unlike the other two methods, no argument checks or exception handling happen here.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
