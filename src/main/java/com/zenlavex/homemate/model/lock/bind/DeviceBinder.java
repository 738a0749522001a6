package com.zenlavex.homemate.model.lock.bind;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the server the key a Bluetooth lock handed out (cmd 300), so the family's phones can talk
 * to it; the lock's gateway with the key is kept locally.
 */
public class DeviceBinder extends BaseRequest {
    private BindListener listener;

    public void setListener(BindListener listener) {
        this.listener = listener;
    }

    /**
     * @param uid     the lock's device uid
     * @param extAddr its Bluetooth address (the uid of its gateway)
     */
    public void bind(String uid, String extAddr, String key) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("blueExtAddr", extAddr);
            json.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Command command = RequestFactory.createCommand(300, json);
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
        notifyResult(event.getResult());
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        notifyResult(event.getResult());
    }

    private void notifyResult(int result) {
        unregisterEvent(this);
        if (listener != null) {
            listener.onBindResult(result);
        }
    }

    public interface BindListener {
        void onBindResult(int errorCode);
    }
}
