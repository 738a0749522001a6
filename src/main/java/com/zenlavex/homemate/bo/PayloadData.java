package com.zenlavex.homemate.bo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The "payload" object of a property report (cmd 42): the lock user (authorizedId, 65535 = none)
 * and the device, with the raw JSON kept for the types that read more.
 */
public class PayloadData implements Serializable {
    private String deviceId;
    private int authorizedId;
    private transient JSONObject payloadJSON;

    public String getDeviceId() {
        return deviceId;
    }

    public int getAuthorizedId() {
        return authorizedId;
    }

    public void setPayloadJSON(JSONObject payloadJSON) {
        this.payloadJSON = payloadJSON;
    }
}
