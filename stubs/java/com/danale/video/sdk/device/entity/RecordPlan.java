// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

import com.danale.video.sdk.device.constant.RecordPlanState;

/**
 * When the camera records: the days (index 0 Sunday) and the time span "HH:mm:ss".
 */
public class RecordPlan {

    private int id;
    private boolean[] week = new boolean[7];
    private String startTime;
    private String endTime;
    private RecordPlanState status;

    public void setId(int id) {
        this.id = id;
    }

    public boolean[] getWeek() {
        return week;
    }

    public void setWeek(boolean[] week) {
        this.week = week;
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

    public void setStatus(RecordPlanState status) {
        this.status = status;
    }
}
