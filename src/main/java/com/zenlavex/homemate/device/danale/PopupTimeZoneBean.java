package com.zenlavex.homemate.device.danale;

/**
 * One time zone of the zone list: its TimeZone id and the text shown.
 */
public class PopupTimeZoneBean {
    private String timeZoneId;
    private String timeZoneDisplayName;

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneDisplayName() {
        return timeZoneDisplayName;
    }

    public void setTimeZoneDisplayName(String timeZoneDisplayName) {
        this.timeZoneDisplayName = timeZoneDisplayName;
    }
}
