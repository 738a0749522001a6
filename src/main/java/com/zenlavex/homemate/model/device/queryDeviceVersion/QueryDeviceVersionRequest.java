/*
 * Requests newer firmware versions for a list of targets using command 275 and passes the parsed
 * answer to onQueryResult. query stores the family, uid and target list in fields that
 * getRequestObject reads when the command is created. Both success and failure go through
 * handleEvent. handleEvent unregisters, parses "deviceNewVersionArray" on result 0, copies uids
 * from the requested entries, and reports the result.
 */
package com.zenlavex.homemate.model.device.queryDeviceVersion;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeviceVersionRequest extends BaseRequest {
    private String familyId;
    private String uid;
    private List<DeviceVersion> deviceVersions;

    public void query(String familyId, String uid, List<DeviceVersion> deviceVersions) {
        this.familyId = familyId;
        this.uid = uid;
        this.deviceVersions = deviceVersions;
        // getRequestObject reads the three fields, so they must be assigned before this call.
        Command command = RequestFactory.createCommand(275, getRequestObject());
        cmd = command.getCommand();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        handleEvent(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        handleEvent(event);
    }

    private void handleEvent(BaseEvent event) {
        unregisterEvent(QueryDeviceVersionRequest.this);
        // A null event is reported as result 1. The list stays null on failure or when the array
        // is missing or empty, so onQueryResult can receive null.
        int result = 1;
        if (event != null) {
            result = event.getResult();
        }
        List<DeviceNewVersionInfo> deviceNewVersionInfos = null;
        if (event != null && event.getResult() == 0) {
            JSONObject jsonObject = event.getPayloadJson();
            if (jsonObject != null) {
                String deviceNewVersionJson = jsonObject.optString("deviceNewVersionArray");
                if (!TextUtils.isEmpty(deviceNewVersionJson)) {
                    deviceNewVersionInfos = JsonConverter.getInstance().fromJsonList(deviceNewVersionJson, DeviceNewVersionInfo[].class);
                }
            }
        }
        // Runs even when nothing was parsed. fillUids returns early when either list is empty.
        fillUids(deviceVersions, deviceNewVersionInfos);
        onQueryResult(result, deviceNewVersionInfos);
    }

    /**
     * An empty hook that subclasses override. It receives the parsed reply, not the list that was
     * sent.
     */
    public void onQueryResult(int result, List<DeviceNewVersionInfo> deviceVersions) {
    }

    private void fillUids(List<DeviceVersion> deviceVersions, List<DeviceNewVersionInfo> deviceNewVersionInfos) {
        if (CollectionUtil.isNotEmpty(deviceVersions)
                && CollectionUtil.isNotEmpty(deviceNewVersionInfos)) {
            for (DeviceNewVersionInfo deviceNewVersionInfo : deviceNewVersionInfos) {
                // Only replies with targetType 0 get a uid. Each one takes the uid of the request
                // entry with the same target, and a later match overwrites an earlier one.
                if (deviceNewVersionInfo.getTargetType() == 0) {
                    String deviceId = deviceNewVersionInfo.getTarget();
                    String uid;
                    for (DeviceVersion deviceVersion : deviceVersions) {
                        if (deviceId.equals(deviceVersion.getTarget())) {
                            uid = deviceVersion.getUid();
                            deviceNewVersionInfo.setUid(uid);
                        }
                    }
                }
            }
        }
    }


    @Override
    protected final JSONObject getRequestObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("familyId", familyId);
            object.put("uid", uid);
            JSONArray deviceVersionArray = new JSONArray();
            // An empty list still sends an empty "deviceVersionArray".
            if (!CollectionUtil.isEmpty(deviceVersions)) {
                for (DeviceVersion deviceVersion : deviceVersions) {
                    JSONObject json = new JSONObject();
                    json.put("targetType", deviceVersion.getTargetType());
                    json.put("target", deviceVersion.getTarget());
                    json.put("firmwareTypeArray", deviceVersion.getFirmwareArray());
                    deviceVersionArray.put(json);
                }
            }
            object.put("deviceVersionArray", deviceVersionArray);
        } catch (JSONException e) {
            // On a JSONException, the stack trace is printed and the partly built object is still
            // returned.
            e.printStackTrace();
        }
        return object;
    }
}
