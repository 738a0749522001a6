package com.zenlavex.homemate.model.firmwareupgrade;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which firmware of the given types it offers for a device (cmd 303).
 */
public class FirmwareVersionQuery extends BaseRequest {
    private OnQueryListener listener;

    public void setOnQueryListener(OnQueryListener listener) {
        this.listener = listener;
    }

    /**
     * @param isDebug      also the test firmware
     * @param version      the version in use, "" to let the server look it up
     * @param uid          the device (its id)
     * @param language     language of the descriptions
     * @param versionTypes softwareVersion, systemVersion; null for every type
     */
    public void query(boolean isDebug, String version, String uid, String language, List<String> versionTypes) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("version", version);
            json.put("language", language);
            json.put("isDebug", isDebug ? 1 : 0);
            if (versionTypes != null) {
                json.put("versionTypeList", new JSONArray(versionTypes));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Command command = RequestFactory.createCommand(303, json);
        cmd = command.getCommand();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        notifyResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        notifyResult(event);
    }

    private void notifyResult(BaseEvent event) {
        unregisterEvent(this);
        List<FirmwareUpGrateInfo> infos = new ArrayList<>();
        JSONObject payload = event.getPayloadJson();
        JSONArray list = payload == null ? null : payload.optJSONArray("firmwareList");
        List<FirmwareUpGrateInfo> parsed = list == null ? null
                : JsonConverter.getInstance().fromJsonList(list.toString(), FirmwareUpGrateInfo[].class);
        if (parsed != null) {
            infos = parsed;
        }
        boolean isNewVersion = !infos.isEmpty();
        if (listener != null) {
            listener.onQueryResult(event, isNewVersion, isNewVersion ? 1 : 0, infos);
        }
    }

    public interface OnQueryListener {
        /**
         * @param version 1 when there is firmware to install
         */
        void onQueryResult(BaseEvent event, boolean isNewVersion, int version, List<FirmwareUpGrateInfo> firmwareInfos);
    }
}
