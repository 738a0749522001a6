/*
 * Sends family update requests under command code 174, set in the constructor. Each update builds
 * a JSON object holding userId and familyId, adds the fields for that change, wraps it in a
 * Command and sends it. A JSON error while building stops the send and reports failure code 1. On
 * success, the "family" object in the reply payload is parsed and written through FamilyDao.
 * Success and failure both end in the subclass's handleResult.
 */
package com.zenlavex.homemate.model.family;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭相关的请求
 */
public abstract class FamilyRequest extends BaseRequest {

    /**
     * Both the name update and the geofence update go out under this one code.
     */
    public FamilyRequest() {
        cmd = 174;
    }

    /**
     * 更新家庭名称.
     * @param familyName - 修改之后的家庭名称
     */
    public void updateFamilyName(String uid, String familyId, String familyName) {
        // If adding a field throws, nothing is sent and callbackFail(1) reports the failure to the
        // caller.
        try {
            JSONObject params = createParams(uid, familyId);
            params.put("familyName", familyName);
            Command commandParams = getCommand(params);
            request(commandParams);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 修改地理围栏
     * @param geofence 新的围栏状态
     */
    public void updateGeofence(String uid, String familyId, String geofence, String location,
                               String longitude, String latitude){
        try {
            // Keys are sent exactly as written here, so renaming one changes what the server
            // receives. The location text goes under "position".
            JSONObject params = createParams(uid, familyId);
            params.put("geofence", geofence);
            params.put("position", location);
            params.put("longitude", longitude);
            params.put("latotide", latitude);
            Command commandParams = getCommand(params);
            request(commandParams);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * Shared starting point for both updates; each caller adds its own fields to the returned
     * object.
     */
    private JSONObject createParams(String uid, String familyId) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("userId", uid);
        params.put("familyId", familyId);
        return params;
    }

    /**
     * 配置地理围栏定位时的json
     */
    public String buildLocationJson(String latitude, String longitude, int radius) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("radius", radius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected final void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        Gson gson = new Gson();
        try {
            JSONObject payloadJson = event.getPayloadJson();
            String familyJson = payloadJson.optString("family");
            // With no "family" key, optString yields an empty string and Gson returns null, so the
            // database step is skipped.
            Family family = gson.fromJson(familyJson, Family.class);
            if (family != null) {
                // A reply without a user id is assigned to the current user. Phone and email left
                // empty in the reply are then copied from the stored row with the same family id,
                // so the update does not blank them.
                if (TextUtils.isEmpty(family.getUserid())) {
                    family.setUserid(UserPrefs.getCurrentUserId(mContext));
                    Family local = FamilyDao.getInstance()
                            .findById(family.getFamilyId());
                    if (local != null) {
                        if (TextUtils.isEmpty(family.getPhone())) {
                            family.setPhone(local.getPhone());
                        }
                        if (TextUtils.isEmpty(family.getEmail())) {
                            family.setEmail(local.getEmail());
                        }
                    }
                }
                // Runs whether or not the user id was present; a reply that already names a user
                // is stored as received.
                FamilyDao.getInstance().update(family);
            }
        } catch (JsonSyntaxException e) {
            // A malformed family object is only logged, and handleResult below still runs, so the
            // subclass hears back either way.
            DebugLog.getCommAlt().errorTrace(e);
        }
        handleResult(event);
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent event) {
        // A failed reply skips all database work and is only forwarded to the subclass.
        super.onMainThreadFailResult(event);
        handleResult(event);
    }

    public abstract void handleResult(BaseEvent event);
}
