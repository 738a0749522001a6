package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push types 0 and 3: a timer ran, or was paused or resumed (status = isPause). The fields come from the
 * message's JSON data.
 */
public class InfoPushTimerInfo extends InfoPushMsg {
    private String timingId;
    private String order;
    private int status;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            timingId = data.optString("timingId");
            order = data.optString("order");
            status = data.optInt("status");
        }
    }

    public String getTimingId() {
        return timingId;
    }

    public String getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }
}
