package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push types 10 and 11: a countdown was set or started (times in seconds). The fields come from the
 * message's JSON data.
 */
public class InfoPushCountdownInfo extends InfoPushMsg {
    private String countdownId;
    private int status;
    private int startTime;
    private int time;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            countdownId = data.optString("countdownId");
            status = data.optInt("status");
            startTime = data.optInt("startTime");
            time = data.optInt("time");
        }
    }

    public String getCountdownId() {
        return countdownId;
    }

    public int getStatus() {
        return status;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTime() {
        return time;
    }
}
