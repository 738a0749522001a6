package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push type 5: a device went on or off line. The fields come from the
 * message's JSON data.
 */
public class InfoPushDeviceOnlineInfo extends InfoPushMsg {
    private int online;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            setDeviceId(data.optString("deviceId"));
            online = data.optInt("online");
        }
    }

    public int getOnline() {
        return online;
    }
}
