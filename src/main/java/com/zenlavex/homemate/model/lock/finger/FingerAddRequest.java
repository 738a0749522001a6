/*
 * Builds a cmd 305 request from a DoorUserBind's bindId, extAddr and authorizedId plus the given
 * field, value and updateTime, and sends it asynchronously. A successful reply's doorUserBind
 * object, when present, is saved locally before the listener hears the result code, while a
 * failure saves nothing. Either way, notifyResult unregisters the request first.
 */
package com.zenlavex.homemate.model.lock.finger;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server a lock member got a credential (cmd 305: the door user's fp1-fp4/pwd1-pwd2
 * field takes its label), kept locally too.
 */
public class FingerAddRequest extends BaseRequest {
    private AddResultListener listener;

    public void setListener(AddResultListener listener) {
        this.listener = listener;
    }

    /**
     * @param updateTime when the lock's member list changed (seconds)
     */
    public void addFinger(DoorUserBind doorUserBind, String field, String value, long updateTime) {
        JSONObject json = new JSONObject();
        try {
            // doorUserBind must not be null, since its getters are called before anything is sent.
            json.put("bindId", doorUserBind.getBindId());
            json.put("extAddr", doorUserBind.getExtAddr());
            json.put("authorizedId", doorUserBind.getAuthorizedId());
            json.put("field", field);
            json.put("value", value);
            json.put("updateTime", updateTime);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever keys were
            // set before it.
            e.printStackTrace();
        }
        Command command = RequestFactory.createCommand(305, json);
        cmd = command.getCommand();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        JSONObject payload = event.getPayloadJson();
        JSONObject row = payload == null ? null : payload.optJSONObject("doorUserBind");
        // A success without a doorUserBind object still reports its result but saves nothing.
        if (row != null) {
            DoorUserBindDao.getInstance().save(JsonConverter.getInstance().fromJson(row.toString(), DoorUserBind.class));
        }
        notifyResult(event.getResult());
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        notifyResult(event.getResult());
    }

    private void notifyResult(int result) {
        unregisterEvent(this);
        if (listener != null) {
            listener.onAddResult(result);
        }
    }

    public interface AddResultListener {
        void onAddResult(int errorCode);
    }
}
