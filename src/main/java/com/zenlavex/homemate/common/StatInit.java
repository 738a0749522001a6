/*
 * Sets up Tencent MTA statistics and crash reporting for the application. initStatistics binds the
 * SDK to the Application, applies debug or release settings chosen by AppConfig.DEBUG, hooks
 * activity lifecycle callbacks, and then calls initCrashReporting. As a result both
 * configureStatistics and initCrashReporting call addCrashCallback on the same StatCrashReporter,
 * so crash events are handed to the app's crash logger and to logcat.
 */
package com.zenlavex.homemate.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.StatTrackLog;
import com.tencent.stat.hybrid.StatHybridHandler;

public class StatInit {
    public static void initStatistics(Application app) {
        // The context-binding calls come first; configuration, lifecycle hooks and crash setup
        // follow them.
        StatisticsDataAPI.instance(app);
        StatService.setContext(app);
        StatConfig.setTLinkStatus(true);
        StatHybridHandler.init(app);
        configureStatistics(app, AppConfig.DEBUG);
        StatService.registerActivityLifecycleCallbacks(app);
        initCrashReporting(app);
    }

    private static void configureStatistics(Context context, boolean verbose) {
        // Debug builds only switch on SDK debug output; release builds also enable automatic
        // exception capture and batch reports, sending them every 10 minutes.
        if(verbose) {
            StatConfig.setDebugEnable(true);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
            StatConfig.setSendPeriodMinutes(10);
        }

        // Java and native crash capture are enabled here for both build types, and enabled again
        // in initCrashReporting.
        StatCrashReporter.getStatCrashReporter(context).setJavaCrashHandlerStatus(true);
        StatCrashReporter.getStatCrashReporter(context).setJniNativeCrashStatus(true);
        StatCrashReporter.getStatCrashReporter(context).addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJniNativeCrash(String tombstoneMsg) {
                DebugLog.getCrashLogger().debug("Native crash happened, tombstone message:" + tombstoneMsg);
            }

            @Override
            public void onJavaCrash(Thread t, Throwable e) {
                // The debug line records the thread and the exception text, while errorWithMessage
                // receives the Throwable itself under the JAVA_CRASH label.
                DebugLog.getCrashLogger().debug("Java crash happened, thread: " + t + ",Throwable:" + e.toString());
                DebugLog.getCrashLogger().errorWithMessage("JAVA_CRASH", e);
            }
        });
    }

    /**
     * Public so it can also be called on its own: it turns on instant reporting, enables both
     * crash handlers, sets a fixed crash key-value pair and logs each crash to logcat under the
     * "HomeMate" tag.
     */
    public static void initCrashReporting(Context app) {

        StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(app);
        crashReporter.setEnableInstantReporting(true);
        crashReporter.setJavaCrashHandlerStatus(true);
        crashReporter.setJniNativeCrashStatus(true);
        StatTrackLog.log("init module");
        StatConfig.setCrashKeyValue("HomeMate", "HomeMate");
        crashReporter.addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJniNativeCrash(String crashMsg) {
                Log.d("HomeMate",
                        "MTA StatCrashCallback onJniNativeCrash:\n" + crashMsg);
            }

            @Override
            public void onJavaCrash(Thread t, Throwable e) {
                Log.d("HomeMate",
                        "MTA StatCrashCallback onJavaCrash:\n", e);
            }
        });
    }
}
