/*
 * Sends a custom event to StatService, named by the text that the string resource eventId resolves
 * to; a null context or a zero id is only logged as a warning.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.tencent.stat.StatService;

/**
 * Tencent Stats Event Tracker.
 */
public class EventTracker {

    public static void trackEvent(Context context, int eventId) {
        if (context != null && eventId != 0) {
            // The application context is passed rather than the caller's, so the call does not
            // depend on the lifetime of an Activity context.
            StatService.trackCustomEvent(context.getApplicationContext(),
                context.getString(eventId));
        } else {
            DebugLog.getCommAlt().warn("context is null or eventResId is 0");
        }
    }
}
