/*
 * Adds a member to a lock in two stages. AddMemberRequest talks to the lock first. On a zero
 * result, its listener keeps the lock's memberId and sends cmd 304 through doRequestAsync,
 * carrying the lock address, that id, the name, the phone and the userId. The server's answer
 * arrives in onMainThreadSuccessResult or onMainThreadFailResult; each unregisters this request
 * and reports to the callback, and the success path also saves any returned doorUserBind row. A
 * lock failure is reported as FailType.BLE with the lock's code, and a server failure as
 * FailType.HTTP with the event's result.
 */
package com.zenlavex.homemate.model.ble;

import com.zenlavex.homemate.ble.AddMemberRequest;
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
 * Adds a member to a lock: the lock gives it an id (its authorizedId), then the server keeps it as a
 * door user of the lock (cmd 304), kept locally too.
 */
public class BleAddUserRequest extends BaseRequest {
    /**
     * Read only when a result arrives, so it must be set before then; while it is null, both
     * outcomes are dropped without notice.
     */
    private BleAddUserCallback callback;
    /**
     * Set from the lock's memberId only after a zero lock result, so onSuccess hands out the id
     * the lock assigned, not anything from the server reply.
     */
    private int authorizedId;

    public void setCallback(BleAddUserCallback callback) {
        this.callback = callback;
    }

    /**
     * @param name    the member's name
     * @param extAddr the lock's address
     * @param phone   the member's phone, "" when none
     * @param userId  the member's account, "" for a temporary user
     */
    public void addUser(final String name, final String extAddr, final String phone, final String userId) {
        AddMemberRequest memberRequest = new AddMemberRequest();
        memberRequest.setListener(new AddMemberRequest.AddMemberListener() {
            @Override
            public void onResult(int result, int memberId, long lockUserId) {
                // Any non-zero lock result ends here: no server call is made and authorizedId
                // keeps its earlier value.
                if (result != 0) {
                    if (callback != null) {
                        callback.onFail(FailType.BLE, result);
                    }
                    return;
                }
                authorizedId = memberId;
                JSONObject json = new JSONObject();
                try {
                    json.put("extAddr", extAddr);
                    json.put("authorizedId", memberId);
                    json.put("name", name);
                    json.put("phone", phone);
                    json.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Command command = RequestFactory.createCommand(304, json);
                cmd = command.getCommand();
                doRequestAsync(mContext, BleAddUserRequest.this, command);
            }
        });
        memberRequest.start();
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        // Unregistering first means a repeated server event for this request is not delivered to
        // the callback a second time.
        unregisterEvent(this);
        JSONObject payload = event.getPayloadJson();
        // A missing payload or a missing doorUserBind object skips the local save, but success is
        // still reported.
        JSONObject row = payload == null ? null : payload.optJSONObject("doorUserBind");
        if (row != null) {
            DoorUserBindDao.getInstance().save(JsonConverter.getInstance().fromJson(row.toString(), DoorUserBind.class));
        }
        if (callback != null) {
            callback.onSuccess(authorizedId);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        unregisterEvent(this);
        if (callback != null) {
            callback.onFail(FailType.HTTP, event.getResult());
        }
    }

    public interface BleAddUserCallback {
        void onSuccess(int authorizedId);

        void onFail(FailType type, int result);
    }
}
