/*
 * Sends a lock's Bluetooth address as cmd 302 and passes the reply's result code, familyId and
 * extAddr to the listener. Success and failure take the same path through notifyResult, which
 * unregisters the request before calling back.
 */
package com.zenlavex.homemate.model.lock.bind;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which family a Bluetooth lock is bound to (cmd 302); "" when none.
 */
public class BindRelationQuerier extends BaseRequest {
    private RelationListener listener;

    public void setListener(RelationListener listener) {
        this.listener = listener;
    }

    public void query(String blueExtAddr) {
        JSONObject json = new JSONObject();
        try {
            json.put("blueExtAddr", blueExtAddr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Command command = RequestFactory.createCommand(302, json);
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
        JSONObject payload = event.getPayloadJson();
        if (listener != null) {
            // With no payload both strings are "". optString also yields "" for an absent key, so
            // the listener never receives null for familyId or extAddr, even on failure.
            listener.onRelationResult(event.getResult(), payload == null ? "" : payload.optString("familyId"),
                    payload == null ? "" : payload.optString("extAddr"));
        }
    }

    public interface RelationListener {
        void onRelationResult(int result, String familyId, String extAddr);
    }
}
