/*
 * Holds one row of the messagePush table. A user and a family are paired with a type, a task id,
 * an authorized id and an int push flag. A time window is given by start and end strings plus week
 * and day ints. Values are stored exactly as set.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the messagePush table (field names as the server JSON and the columns name them).
 */
public class MessagePush extends BaseBo {

    private String pushId;
    private String userId;
    private int type;
    private String familyId;
    private String taskId;
    /**
     * authorizedId is an int, so an id is kept as a number rather than as text.
     */
    private int authorizedId;
    /**
     * isPush is an int flag; any int, not just 0 or 1, is kept unchanged.
     */
    private int isPush;
    /**
     * startTime and endTime are strings, so no time format is parsed here and no order between
     * them is checked; a start later than the end is stored as given.
     */
    private String startTime;
    private String endTime;
    /**
     * week and day are plain ints with no range check.
     */
    private int week;
    private int day;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getAuthorizedId() {
        return authorizedId;
    }

    public void setAuthorizedId(int authorizedId) {
        this.authorizedId = authorizedId;
    }

    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
