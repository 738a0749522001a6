/*
 * Describes one scheduled timing entry on top of the fields it inherits from Action: its own id
 * and group id, a display index, the hour, minute and second it is set for, a week value, a pause
 * flag and resource details. Getters return fields as stored, and only some fields have setters
 * here.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the timing table (field names as the server JSON and the columns name them).
 */
public class Timing extends Action {

    private String timingId;
    private String timingGroupId;
    private int showIndex;
    private int hour;
    private int minute;
    private int second;
    /**
     * The week value is a single int, and this class stores it without decoding it.
     */
    private int week;
    /**
     * isPause is an int flag rather than a boolean, so callers compare it as a number.
     */
    private int isPause;
    private int timingType;
    private String resourceId;
    private int typeId;
    private int isHD;

    public String getTimingId() {
        return timingId;
    }

    public String getTimingGroupId() {
        return timingGroupId;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }

    public String getResourceId() {
        return resourceId;
    }
}
