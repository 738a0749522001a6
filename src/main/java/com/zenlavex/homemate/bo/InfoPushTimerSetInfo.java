package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push type 4: the message push switch of a device (or of all, deviceId empty) changed. The fields come from the
 * message's JSON data.
 */
public class InfoPushTimerSetInfo extends InfoPushMsg {
    private int status;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            setDeviceId(data.optString("deviceId"));
            status = data.optInt("status");
        }
    }

    public int getStatus() {
        return status;
    }
}
