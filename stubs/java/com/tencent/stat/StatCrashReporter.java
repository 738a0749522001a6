// Stand-in for the Tencent MTA statistics SDK (not served): a plain stand-in, only what the app calls.
// Analytics go nowhere; the calls keep what they are given where the app could read it back.
// Crash capture is not installed, so no callback is ever called.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {

    private static StatCrashReporter instance;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean status) {
    }

    public void setJniNativeCrashStatus(boolean status) {
    }

    public void setEnableInstantReporting(boolean enable) {
    }

    public void addCrashCallback(StatCrashCallback callback) {
    }
}
