package com.zenlavex.homemate.device.HopeMusic.factory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the background-music cloud about the account's players.
 */
public class HttpRequestFactory {

    /**
     * Binds the player read from its code (maker, serial number, category, name, player type and
     * parent) to the account of token.
     */
    public static String deviceBinding(String token, String comName, String deviceSn, String deviceCat,
                                       String deviceName, String playerType, long parentId) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "bind");
            json.put("token", token);
            json.put("comName", comName);
            json.put("deviceSN", deviceSn);
            json.put("deviceCata", deviceCat);
            json.put("deviceName", deviceName);
            json.put("playerType", playerType);
            json.put("parentId", parentId);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
