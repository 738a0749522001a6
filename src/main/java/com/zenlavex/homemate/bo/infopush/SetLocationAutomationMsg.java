package com.zenlavex.homemate.bo.infopush;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push type 53: location automation was switched for a phone, named by its terminal
 * identifier (the one terminal info uploads carry).
 */
public class SetLocationAutomationMsg extends InfoPushMsg {
    private String identifier;

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        identifier = data != null ? data.optString("identifier") : null;
    }

    public boolean isCurrentPhone() {
        return identifier != null && identifier.equals(DeviceIdManager.getDeviceId(ViHomeApplication.getContext()));
    }
}
