/*
 * Sends requests that invite a member into a family and hands the replies to the subclass. Both
 * invite methods build an extra JSON object, with the door-lock bind's extAddr and authorizedId
 * when one is given. They pass it with the other arguments to RequestFactory and start the async
 * call. The reply with code 176, or the failure event from onAsyncException, is handled in
 * onEventMainThread. That handler stops the request and unregisters before notifying the subclass
 * and then the listener; cancelRequest does the same teardown without waiting for a reply.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.InviteFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请成员加入家庭
 *
 */

public abstract class InviteFamilyModel extends BaseRequest {


    public void inviteFamily(String userId, String familyId, String authFamilyId, int userType, List<Room> rooms, List<Device> devices, DoorUserBind doorUserBind) {

        // Always created, so the factory receives an empty object rather than null when
        // doorUserBind is null.
        JSONObject jsonObject = new JSONObject();

        if (doorUserBind != null) {
            try {
                jsonObject.put("extAddr", doorUserBind.getExtAddr());
                jsonObject.put("authorizedId", doorUserBind.getAuthorizedId());
            } catch (JSONException e) {
                // A put failure is only logged; the invite is still sent with whatever keys were
                // added before it.
                DebugLog.getInviteLog().errorTrace(e);
            }
        }

        // 邀请成员加入家庭
        Command command = RequestFactory.inviteFamily(userId, familyId, authFamilyId, userType, rooms, devices, jsonObject);
        this.doRequestAsync(mContext, this, command);
    }


    /**
     * Same as inviteFamily, but uses the RequestFactory overload that also takes the scenes to
     * share.
     */
    public void inviteFamilyWithScenes(String userId, String familyId, String authFamilyId, int userType, List<Room> rooms, List<Device> devices, final List<Scene> scenes, DoorUserBind doorUserBind) {
        JSONObject jsonObject = new JSONObject();
        if (doorUserBind != null) {
            try {
                jsonObject.put("extAddr", doorUserBind.getExtAddr());
                jsonObject.put("authorizedId", doorUserBind.getAuthorizedId());
            } catch (JSONException e) {
                DebugLog.getInviteLog().errorTrace(e);
            }
        }
        // 邀请成员加入家庭
        Command command = RequestFactory.inviteFamily(userId, familyId, authFamilyId, userType, rooms, devices, scenes, jsonObject);
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(InviteFamilyEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 176) {
            stopRequest(event.getSerial());
            unregisterEvent(this);
            // When isUpdateData returns true, neither the subclass nor the listener is called.
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                handleInviteFamilyResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        }
    }

    public void cancelRequest() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        // Both extra event fields are null because a failure carries no invite data.
        EventBus.getDefault().post(new InviteFamilyEvent(new BaseEvent(176, serial, tag, errorCode)
                , null, null));
    }

    /**
     * 邀请结果处理
     *
     * @param event
     */
    public abstract void handleInviteFamilyResult(BaseEvent event);
}
