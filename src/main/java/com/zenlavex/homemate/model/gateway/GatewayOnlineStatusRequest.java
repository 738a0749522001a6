/*
 * Asks for the online state of a family's hubs with cmd 230 and, on success, stores each returned
 * uid as online or offline in DeviceOnlinePrefs. One "device" view event is posted if any uid had
 * no stored state or changed state. Subclasses get the outcome through onOnlineStatusResult: a
 * uid-to-status map on success and null on failure.
 */
package com.zenlavex.homemate.model.gateway;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayOnlineStatusRequest extends BaseRequest {

    public GatewayOnlineStatusRequest() {
        this.cmd = 230;
    }

    public void requestOnlineStatus(String familyId) {
        Command command = RequestFactory.createHubOnlineStatusCommand(mContext, familyId);
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent baseEvent) {
        super.onMainThreadSuccessResult(baseEvent);
        // Set by any entry that is new or changed, so the view refresh fires at most once per
        // reply.
        boolean needRefreshDevice = false;
        Map<String, Integer> onlineStatusMap = new HashMap<>();
        final JSONObject jo = baseEvent.getPayloadJson();
        // A malformed entry throws JSONException and ends the loop; entries before it are already
        // stored and kept in the map, but no view event is posted.
        try {
            JSONArray onlineStatusArray = jo.optJSONArray("onlineStatus");
            if (onlineStatusArray != null && onlineStatusArray.length() > 0) {
                for (int i = 0, length = onlineStatusArray.length(); i < length; i++) {
                    JSONObject jsonObject = onlineStatusArray.getJSONObject(i);
                    String uid = jsonObject.getString("uid");
                    int onlineStatus = jsonObject.getInt("online");
                    //0离线，1在线
                    onlineStatusMap.put(uid, onlineStatus);
                    if (!DeviceOnlinePrefs.hasOnlineState(mContext, uid)) {
                        needRefreshDevice = true;
                    }
                    // Example: a uid stored as online that now reports 0 sets the flag and is
                    // stored offline; one stored online that reports 1 leaves the flag alone
                    // unless it had no stored state.
                    if (onlineStatus == 1) {
                        if (!DeviceOnlinePrefs.isOnline(mContext, uid)) {
                            needRefreshDevice = true;
                        }
                        DeviceOnlinePrefs.setOnline(mContext, uid);
                    } else {
                        if (DeviceOnlinePrefs.isOnline(mContext, uid)) {
                            needRefreshDevice = true;
                        }
                        DeviceOnlinePrefs.setOffline(mContext, uid);
                    }
                }
                if (needRefreshDevice) {
                    ViewEvent.postViewEvent("device");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        // Also reached after a parse error, with the partial map.
        onOnlineStatusResult(baseEvent.getResult(), onlineStatusMap);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent baseEvent) {
        super.onMainThreadFailResult(baseEvent);
        // A null event is reported as result 1.
        onOnlineStatusResult(baseEvent == null ? 1 : baseEvent.getResult(), null);
    }

    protected void onOnlineStatusResult(int result, Map<String, Integer> onlineStatusMap) {

    }
}
