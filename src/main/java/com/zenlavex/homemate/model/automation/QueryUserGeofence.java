/*
 * Server request, command code 279, for the geofences a user has set per family, sent with the
 * user id and device identifier. A successful reply's dataList is parsed with Gson into
 * FamilyGeofence objects, and a failure passes a null list. Both go to onGeofencesResult, which
 * does nothing here and is meant to be overridden. FamilyGeofence keeps the fence as a raw JSON
 * string and parses it again on every getter call.
 */
package com.zenlavex.homemate.model.automation;

import com.amap.api.location.DPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserGeofence extends BaseRequest {

    public QueryUserGeofence() {
        // The code is set before any query so getCommand builds the right command.
        this.cmd = 279;
    }

    public void query(String userId, String identifier) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("userId", userId);
            jo.put("identifier", identifier);
            Command command = getCommand(jo);
            request(command);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            // A JSON build failure is reported through callbackFail with 1 instead of sending a
            // request.
            callbackFail(1);
        }
    }

    @Override
    protected final void onMainThreadSuccessResult(BaseEvent baseEvent) {
        super.onMainThreadSuccessResult(baseEvent);
        JSONObject payload = baseEvent.getPayloadJson();
        JSONArray dataList = payload.optJSONArray("dataList");
        // A missing dataList is parsed as "[]", so the success path always passes a non-null list.
        List<FamilyGeofence> familyGeofences = new Gson().fromJson(dataList == null ? "[]" : dataList.toString(), new TypeToken<List<FamilyGeofence>>() {
        }.getType());
        onGeofencesResult(baseEvent.getResult(), familyGeofences);
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent baseEvent) {
        super.onMainThreadFailResult(baseEvent);
        // Failure always passes a null list, so overrides must check the result before using it.
        onGeofencesResult(baseEvent.getResult(), null);
    }

    public void onGeofencesResult(int result, List<FamilyGeofence> familyGeofences) {
    }

    public class FamilyGeofence implements Serializable {
        public String familyId;
        public String geofence;

        /**
         * Returns null when geofence is not JSON or a coordinate is missing or not numeric:
         * optString then gives "" and Double.valueOf throws, which the catch swallows.
         */
        public DPoint getDPoint() {
            try {
                JSONObject jo = new JSONObject(geofence);
                String longitude = jo.optString("longitude");
                String latitude = jo.optString("latitude");
                DPoint dPoint = new DPoint();
                dPoint.setLongitude(Double.valueOf(longitude));
                dPoint.setLatitude(Double.valueOf(latitude));
                return dPoint;
            } catch (JSONException e) {
                DebugLog.getCommAlt().errorTrace(e);
            } catch (Exception e) {
                DebugLog.getCommAlt().errorTrace(e);
            }
            return null;
        }

        /**
         * Falls back to 200 when radius is missing, not positive or unreadable, e.g. {"radius":0}
         * gives 200 and {"radius":350} gives 350.
         */
        public int getRadius() {
            int radius = 200;
            try {
                JSONObject jo = new JSONObject(geofence);
                int radius2 = jo.optInt("radius");
                if (radius2 > 0) {
                    radius = radius2;
                }
            } catch (JSONException e) {
                DebugLog.getCommAlt().errorTrace(e);
            } catch (Exception e) {
                DebugLog.getCommAlt().errorTrace(e);
            }
            return radius;
        }

        @Override
        public String toString() {
            return "FamilyGeofence{" +
                    "familyId='" + familyId + '\'' +
                    ", geofence='" + geofence + '\'' +
                    '}';
        }
    }


}
