// Stand-in for the Tencent MTA statistics SDK (not served): a plain stand-in, only what the app calls.
// Analytics go nowhere; the calls keep what they are given where the app could read it back.
package com.tencent.stat;

public interface StatCrashCallback {

    void onJniNativeCrash(String tombstoneMsg);

    void onJavaCrash(Thread thread, Throwable throwable);
}
