package com.zenlavex.homemate.model.firmwareupgrade;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the firmware versions a device runs (cmd 301; the gateway row it answers is kept
 * locally too), or asks what firmware it offers for a hub of a version id (cmd 303).
 */
public class FirmwareUpdater extends BaseRequest {
    private UploadListener listener;
    private int versionId;
    private String uid;

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @param uid the device's uid (a Bluetooth lock: its address)
     */
    public void uploadVersions(String uid, List<FirmwareVersionItem> versions) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("versionList", new JSONArray(JsonConverter.getInstance().toJson(versions)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(301, json);
    }

    /**
     * Asks for the firmware of the hub set by setUid with setVersionId, found by the device of
     * deviceUid.
     */
    public void queryVersion(String deviceUid, List<String> versionTypes) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("deviceUid", deviceUid);
            json.put("versionID", versionId);
            if (versionTypes != null) {
                json.put("versionTypeList", new JSONArray(versionTypes));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(303, json);
    }

    private void send(int cmdCode, JSONObject json) {
        Command command = RequestFactory.createCommand(cmdCode, json);
        cmd = command.getCommand();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        JSONObject payload = event.getPayloadJson();
        JSONObject gateway = payload == null ? null : payload.optJSONObject("gateway");
        if (gateway != null) {
            GatewayDao.getInstance().saveAll(Collections.singletonList(
                    JsonConverter.getInstance().fromJson(gateway.toString(), Gateway.class)));
        }
        notifyResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        notifyResult(event);
    }

    private void notifyResult(BaseEvent event) {
        unregisterEvent(this);
        if (listener != null) {
            listener.onUploadResult(event);
        }
    }

    public interface UploadListener {
        void onUploadResult(BaseEvent event);
    }
}
