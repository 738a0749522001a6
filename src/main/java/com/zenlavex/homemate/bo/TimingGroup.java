package com.zenlavex.homemate.bo;

/**
 * One row of the timingGroup table (field names as the server JSON and the columns name them).
 */
public class TimingGroup extends BaseBo {

    private String timingGroupId;
    private String name;
    private String deviceId;
    private int isPause;

    public String getTimingGroupId() {
        return timingGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }
}
