/*
 * Asks the server for the community list tied to a phone number and open id, using the current
 * user id from UserPrefs. requestCommunityList fills the fields that getRequestObject reads, wraps
 * that payload in command 274 and sends it asynchronously. Main-thread success and failure share
 * handleCommunityListResult. That handler turns the "communityList" payload into Community objects
 * only for result 0 and reports through the overridable onCommunityListResult.
 */
package com.zenlavex.homemate.model.carcommunity;

import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.ep.Community;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListRequest extends BaseRequest {
    private String phone;
    private String openId;
    private String userId;

    public void requestCommunityList(String phone, String openId) {
        this.phone = phone;
        this.openId = openId;
        // Set before getRequestObject is called below, since the payload is built from these
        // fields at that moment.
        userId = UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
        Command command = RequestFactory.createCommand(274, getRequestObject());
        // The inherited cmd field takes the code of the command just built.
        cmd = command.getCmd();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        handleCommunityListResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        handleCommunityListResult(event);
    }

    private void handleCommunityListResult(BaseEvent event) {
        // Unregisters this request before reporting, whichever callback led here.
        unregisterEvent(this);
        // Defaults cover a null event: the hook then gets result 1 and a null list. Any non-zero
        // result, missing payload or absent "communityList" key also leaves the list null, never
        // empty.
        int result = 1;
        List<Community> communityList = null;
        if (event != null) {
            result = event.getResult();
        }
        if (event != null && event.getResult() == 0) {
            JSONObject object = event.getPayloadJson();
            if (object != null) {
                String communityListData = object.optString("communityList");
                if (!TextUtils.isEmpty(communityListData)) {
                    communityList = JsonConverter.getInstance().fromJsonList(communityListData, Community[].class);
                }
            }
        }
        onCommunityListResult(result, communityList);
    }

    /**
     * No-op by default. Subclasses override it to get the result code and the parsed list on the
     * main thread.
     */
    public void onCommunityListResult(int result, List<Community> communityList) {
    }

    /**
     * Final payload with keys phone, openid and userId. An org.json put with a null value drops
     * that key. A JSONException is only printed, and whatever was added so far is returned.
     */
    @Override
    protected final JSONObject getRequestObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("openid", openId);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
