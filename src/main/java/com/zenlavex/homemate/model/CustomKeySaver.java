/*
 * Turns each DeviceIr into {deviceIrId, deviceId, keyName} under deviceIrList, adds userName and
 * uid, and sends it as cmd 64. The uid and the list stay in fields until the reply. On success
 * every DeviceIr in the list is written back through DeviceIrDao. Either way, onSaveResult gets
 * the saved uid, the serial and the result code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.event.BaseEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Saves the names of a custom control box's keys (cmd 64, the keys as "deviceIrList"); on success
 * the names are stored. The result goes to onSaveResult.
 */
public abstract class CustomKeySaver extends BaseRequest {
    private final Context context;
    private String uid;
    /**
     * The field holds the caller's list itself, so the list and its items should stay unchanged
     * until onSaveResult.
     */
    private List<DeviceIr> deviceIrs;

    public CustomKeySaver(Context context) {
        this.context = context;
    }

    public void save(String userName, String uid, List<DeviceIr> deviceIrs) {
        this.uid = uid;
        this.deviceIrs = deviceIrs;
        Command command = null;
        try {
            JSONArray keys = new JSONArray();
            for (DeviceIr deviceIr : deviceIrs) {
                keys.put(new JSONObject().put("deviceIrId", deviceIr.getDeviceIrId())
                        .put("deviceId", deviceIr.getDeviceId()).put("keyName", deviceIr.getKeyName()));
            }
            JSONObject json = new JSONObject().put("userName", userName).put("uid", uid).put("deviceIrList", keys);
            command = RequestFactory.buildCommand(context, json, 64, RequestFactory.DEFAULT_PARAM, null);
            cmd = command.getCmd();
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
        doRequestAsync(context, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        // Local key names are stored only after the server accepts them; a failed reply leaves
        // DeviceIrDao untouched.
        for (DeviceIr deviceIr : deviceIrs) {
            DeviceIrDao.getInstance().update(deviceIr);
        }
        onSaveResult(uid, event.getSerial(), event.getResult());
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onSaveResult(uid, event.getSerial(), event.getResult());
    }

    /**
     * target is the uid given to save, not one read from the reply.
     */
    public abstract void onSaveResult(String target, long serial, int result);
}
