/*
 * Queries one page of a family table from the server as a JSON command with cmd 287. Both success
 * and failure events go to the listener after the base class has handled them.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDataModel extends BaseRequest {

    public FamilyDataModel(Context context) {
        // Keeps the application context, so the model does not hold on to an activity.
        this.mContext = context.getApplicationContext();
        cmd = 287;
    }

    public Command queryFamilyData(String familyId,String userName, int type,String tableName,  String updateTime, int pageIndex, int pageSize) {
        Command command = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UserPrefs.getCurrentUserId(mContext));
            jsonObject.put("familyId", familyId);
            // uid and dataFlag are sent only when non-empty, so an empty value leaves the key out
            // of the request instead of sending an empty string.
            if (!TextUtils.isEmpty(userName)) {
                jsonObject.put("uid", userName);
            }
            jsonObject.put("type", type);
            jsonObject.put("tableName", tableName);
            if (!TextUtils.isEmpty(updateTime)) {
                jsonObject.put("dataFlag", updateTime);
            }
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("readCount", pageSize);
            command = getCommand(jsonObject);
            request(command);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return command;
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }
}
