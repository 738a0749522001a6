/*
 * Sends a lock authorization as cmd 306 and handles the reply on the main thread. It parses the
 * reply's authorizedUnlock and doorUserBind objects, saves each one that is present, then reports
 * the result code and both objects to the listener. Every reply unregisters the request first, and
 * a failure reports only the code with both objects null.
 */
package com.zenlavex.homemate.model.lock.auth;

import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.lock.BleLockAuthUnLock;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grants a temporary user unlock rights on a Bluetooth lock through the server (cmd 306); the
 * server answers with the grant and the door user it made, both kept locally.
 */
public class AuthUnlockModel extends BaseRequest {
    private OnAuthUnlockListener listener;

    public void setOnAuthUnlockListener(OnAuthUnlockListener listener) {
        this.listener = listener;
    }

    public void authUnlock(BleLockAuthUnLock lockAuth) {
        JSONObject json = new JSONObject();
        try {
            // The whole BleLockAuthUnLock is serialized and becomes the payload as is. If that
            // text cannot be parsed, the empty object created above is sent instead.
            json = new JSONObject(JsonConverter.getInstance().toJson(lockAuth));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Command command = RequestFactory.createCommand(306, json);
        cmd = command.getCommand();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        unregisterEvent(this);
        JSONObject payload = event.getPayloadJson();
        JSONObject grant = payload == null ? null : payload.optJSONObject("authorizedUnlock");
        JSONObject user = payload == null ? null : payload.optJSONObject("doorUserBind");
        // Either object may be missing from the payload. Each is converted and saved
        // independently, so a reply with only doorUserBind still saves the door user and passes a
        // null grant.
        AuthUnlockData authUnlockData = grant == null ? null
                : JsonConverter.getInstance().fromJson(grant.toString(), AuthUnlockData.class);
        DoorUserBind doorUser = user == null ? null : JsonConverter.getInstance().fromJson(user.toString(), DoorUserBind.class);
        if (authUnlockData != null) {
            AuthDataManager.getInstance().save(authUnlockData);
        }
        if (doorUser != null) {
            DoorUserBindDao.getInstance().save(doorUser);
        }
        if (listener != null) {
            listener.onAuthUnlock(event.getResult(), authUnlockData, doorUser);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        unregisterEvent(this);
        if (listener != null) {
            listener.onAuthUnlock(event.getResult(), null, null);
        }
    }

    public interface OnAuthUnlockListener {
        /**
         * The third argument is typed BaseBo. On success it carries the parsed DoorUserBind, or
         * null when the reply had none.
         */
        void onAuthUnlock(int resultCode, AuthUnlockData authUnlockData, BaseBo bo);
    }
}
