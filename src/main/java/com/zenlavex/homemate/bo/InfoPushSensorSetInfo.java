package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push type 8: the push period of a sensor (or of all sensors) changed. The fields come from the
 * message's JSON data.
 */
public class InfoPushSensorSetInfo extends InfoPushMsg {
    private int status;
    private String startTime;
    private String endTime;
    private int week;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            setDeviceId(data.optString("deviceId"));
            status = data.optInt("status");
            startTime = data.optString("startTime");
            endTime = data.optString("endTime");
            week = data.optInt("week");
        }
    }

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getWeek() {
        return week;
    }
}
