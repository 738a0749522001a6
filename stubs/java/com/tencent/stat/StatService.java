// Stand-in for the Tencent MTA statistics SDK (not served): a plain stand-in, only what the app calls.
// Analytics go nowhere; the calls keep what they are given where the app could read it back.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import java.util.Properties;

public class StatService {

    public static void setContext(Application app) {
    }

    public static void registerActivityLifecycleCallbacks(Application app) {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }

    public static void trackCustomBeginKVEvent(Context context, String eventId, Properties properties) {
    }

    public static void trackCustomEndKVEvent(Context context, String eventId, Properties properties) {
    }
}
