package com.zenlavex.homemate.bo;

import com.google.gson.Gson;
import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push type 1: a device property report; isAlarm marks an alarm (the phone vibrates).
 * The fields come from the message's JSON data, the payload as {@link PayloadData}.
 */
public class InfoPushPropertyReportInfo extends InfoPushMsg {
    private int isAlarm;
    private int deviceType;
    private PayloadData payloadData;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            setDeviceId(data.optString("deviceId"));
            isAlarm = data.optInt("isAlarm");
            deviceType = data.optInt("deviceType");
            JSONObject payload = data.optJSONObject("payload");
            if (payload != null) {
                payloadData = new Gson().fromJson(payload.toString(), PayloadData.class);
                payloadData.setPayloadJSON(payload);
            }
        }
    }

    public int getIsAlarm() {
        return isAlarm;
    }

    /**
     * Type of the reporting device (107: the Bluetooth lock), from the data's deviceType.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public PayloadData getPayloadData() {
        return payloadData;
    }
}
