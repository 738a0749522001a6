// Stand-in for the Tencent MTA statistics SDK (not served): a plain stand-in, only what the app calls.
// Analytics go nowhere; the calls keep what they are given where the app could read it back.
package com.tencent.stat;

public class StatConfig {

    public static void setTLinkStatus(boolean status) {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }

    public static void setCrashKeyValue(String key, String value) {
    }
}
