/*
 * Builds a JSON body with uid and userName plus the optional homeName, countryCode and region, and
 * sends it as cmd 11. Server success, server failure and a failure while sending all end in the
 * same onResult with uid, serial and code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the settings of a hub (cmd 11): its name and, for IR hubs, the country and region of the
 * IR code library; onResult gets the server's status (or a send/timeout code).
 */
public abstract class CountrySaveTask extends BaseRequest {

    public CountrySaveTask(Context context) {
        this.mContext = context;
        // Replies are matched on this cmd.
        this.cmd = 11;
    }

    public void save(String userName, String uid, String homeName) {
        save(userName, uid, homeName, null, null);
    }

    public void save(String userName, String uid, String homeName, String countryCode, String region) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("userName", userName);
            // An empty homeName is left out of the body, not sent blank: save(user, uid, "") sends
            // only uid and userName.
            if (!TextUtils.isEmpty(homeName)) {
                json.put("homeName", homeName);
            }
            // region goes into the body only together with a non-empty countryCode.
            if (!TextUtils.isEmpty(countryCode)) {
                json.put("countryCode", countryCode);
                json.put("region", region);
            }
            Command command = RequestFactory.buildCommand(mContext, json, 11, 0, null);
            doRequestAsync(mContext, this, command);
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        onResult(event.getUid(), event.getSerial(), event.getResult());
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onResult(event.getUid(), event.getSerial(), event.getResult());
    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        onResult(uid, serial, errorCode);
    }

    public abstract void onResult(String uid, long serial, int result);
}
