// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * The camera's clock: now in seconds since 1970, its time zone and NTP servers.
 */
public class TimeInfo implements Serializable {

    private long nowTime;
    private TimeZone timeZone;
    private final String ntpServer1;
    private final String ntpServer2;

    public TimeInfo(long nowTime, TimeZone timeZone, String ntpServer1, String ntpServer2) {
        this.nowTime = nowTime;
        this.timeZone = timeZone;
        this.ntpServer1 = ntpServer1;
        this.ntpServer2 = ntpServer2;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getNtpServer1() {
        return ntpServer1;
    }

    public String getNtpServer2() {
        return ntpServer2;
    }
}
