/*
 * Asks the server which families own a set of gateway uids and delivers the decoded list to a
 * subclass. The reply is parsed on a background thread, where each object in "familyList" is
 * converted to a Family and entries that fail to convert are logged and skipped. The resulting
 * list reaches the main thread in a message with what = 1 and is passed to onFamiliesLoaded. If
 * the array is missing or empty, or none of its entries convert, callbackFail reports the request
 * as failed with result 1 instead.
 */
package com.zenlavex.homemate.model.family;

import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyListModel extends BaseRequest {

    /**
     * 根据网关uid查找家庭列表
     */
    public void queryFamilies(List<String> uids) {
        Command command = RequestFactory.queryFamilyList(mContext, uids);
        cmd = command.getCmd();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onBackgroundThreadSuccessResult(BaseEvent event) {
        unregisterEvent(this);
        JSONObject payloadJson = event.getPayloadJson();
        JSONArray jsonArray = payloadJson.optJSONArray("familyList");
        // Example: a familyList of two objects, one malformed, yields a one-element list and a
        // success message; if both are malformed, the list stays empty and callbackFail is used.
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Family> families = new ArrayList<Family>();
            for (int i = 0, j = jsonArray.length(); i < j; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (null != jsonObject) {
                    Family family;
                    try {
                        family = JsonConverter.getInstance().fromJson(jsonObject.toString(), Family.class);
                        families.add(family);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }
            if (CollectionUtil.isEmpty(families)) {
                callbackFail(event.getCmd(), event.getSerial(), 1);
            } else {
                // The list crosses to the main thread as the message object and is cast back in
                // onHandleMessage.
                sendMessage(1, families);
            }
        } else {
            DebugLog.getCommAlt().warn("jsonArray is error.payloadJson:" + payloadJson);
            callbackFail(event.getCmd(), event.getSerial(), 1);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == 1) {
            onFamiliesLoaded((List<Family>) msg.obj);
        }
    }

    /**
     * Does nothing by default; subclasses override it to receive the families on the main thread.
     */
    protected void onFamiliesLoaded(List<Family> familyList) {
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        // The base failure path only logs and unregisters, so a subclass that needs the error code
        // must override this.
        DebugLog.getCommAlt().warn("Fail");
        unregisterEvent(this);
    }
}
