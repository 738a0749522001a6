/*
 * Starts a service from its class through an explicit intent. Any exception thrown by startService
 * is caught and its message logged rather than passed to the caller.
 */
package com.zenlavex.homemate.service;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.common.log.DebugLog;

public class ServiceStarter {

    public static void startServiceByClass(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        startServiceSafely(context, intent);
    }

    public static void startServiceSafely(Context context, Intent service) {
        try {
            context.startService(service);
        } catch (Exception e) {
            DebugLog.getCommAlt().error(e.getMessage());
        }
    }
}
