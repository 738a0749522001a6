package com.zenlavex.homemate.api;

import com.zenlavex.homemate.callback.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The distribution-box breaker settings: the power-off (net lock) switch (cmd 155) and the
 * over-current protection (cmd 156). The device stores them as settings ("power_off",
 * "enable_protect", "electric_value", "eletric_time"), which the server then reloads.
 */
public class DeviceControlSender {

    public static void setPowerSwitch(String uid, String deviceId, boolean powerOff, ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("deviceId", deviceId).put("powerOff", powerOff ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ClotheShorseControl.send(json, 155, listener);
    }

    /**
     * @param current protection current in mA
     * @param time    how long (s) the current may be exceeded before the breaker opens
     */
    public static void setCurrentProtect(String uid, String deviceId, boolean enable, int current, int time,
                                         ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("deviceId", deviceId).put("enableProtect", enable ? 1 : 0)
                    .put("protectCurrent", current).put("protectTime", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ClotheShorseControl.send(json, 156, listener);
    }
}
