/*
 * Queries a family's gateway-user bindings and reports them to a GatewayBindListener together with
 * the family id. queryUserGateways maps the command serial to the requested familyId. On success,
 * the background thread decodes "gatewayList" with Gson into UserGatewayBind objects and sends a
 * what = 1 message with the result, the list and the family id to the main thread. There,
 * onHandleMessage unpacks the message for the listener. The family id from the reply wins, and the
 * serial map supplies it only when the reply has none. Failures reach the listener with a null
 * list, either from onMainThreadFailResult or from a message whose object is not a list.
 */
package com.zenlavex.homemate.model.family;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>根据家庭id查网关用户绑定关系.</p>
 */
public class UserGatewayBindModel extends BaseRequest {

    private Map<Long, String> serialFamilyIds = new HashMap<Long, String>();
    private GatewayBindListener listener;

    /**
     * 根据家庭id查询网关用户绑定
     *
     * @param userId   用户id
     * @param familyId 家庭id
     * @see GatewayBindListener
     */
    public void queryUserGateways(String userId, String familyId) {
        // cmd must be set before getCommand, which builds the command with it.
        cmd = 263;
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("familyId", familyId);
            Command command = getCommand(json);
            // The mapping is stored before sending, so the reply or failure handler can look up
            // the family by serial.
            serialFamilyIds.put(command.getSerial(), familyId);
            doRequestAsync(mContext, this, command);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            // This error message carries no list or family id, so onHandleMessage passes nulls for
            // both to the listener.
            sendMessage(1, 1, null);
        }
    }

    @Override
    protected void onBackgroundThreadSuccessResult(BaseEvent event) {
        super.onBackgroundThreadSuccessResult(event);
        JSONObject payloadJson = event.getPayloadJson();
        try {
            // A missing or non-array gatewayList throws JSONException and is handled by the catch
            // below.
            JSONArray jsonArray = payloadJson.getJSONArray("gatewayList");
            Gson gson = new Gson();
            List<UserGatewayBind> userGatewayBinds = gson.fromJson(jsonArray.toString(), new TypeToken<List<UserGatewayBind>>() {
            }.getType());
            DebugLog.getCommAlt().debug("userGatewayBinds:" + userGatewayBinds);
            Message message = new Message();
            message.what = 1;
            message.arg1 = event.getResult();
            message.obj = userGatewayBinds;
            Bundle bundle = message.getData();
            // Example: a request for "f1" whose reply says "f2" reports "f2"; the serial's mapping
            // is removed either way.
            String familyId = payloadJson.optString("familyId");
            if (TextUtils.isEmpty(familyId)) {
                familyId = serialFamilyIds.remove(event.getSerial());
            } else {
                serialFamilyIds.remove(event.getSerial());
            }
            bundle.putString("familyId", familyId);
            message.setData(bundle);
            sendMessage(message);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            sendMessage(1, 1, null);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg.what == 1) {
            List<UserGatewayBind> userGatewayBinds;
            // instanceof already rejects null; any object that is not a List yields a null list
            // for the listener.
            if (msg.obj != null && msg.obj instanceof List) {
                userGatewayBinds = (List<UserGatewayBind>) msg.obj;
            } else {
                userGatewayBinds = null;
            }
            String familyId = null;
            Bundle bundle = msg.getData();
            // A message without familyId in its bundle, such as the error message, gives the
            // listener a null family id.
            if (bundle.containsKey("familyId")) {
                familyId = bundle.getString("familyId");
            }
            notifyListener(msg.arg1, familyId, userGatewayBinds);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        String familyId;
        // Whether or not the serial was mapped, its entry is gone afterwards and the listener gets
        // the event's result with a null list.
        if (serialFamilyIds.containsKey(event.getSerial())) {
            familyId = serialFamilyIds.remove(event.getSerial());
        } else {
            familyId = null;
            serialFamilyIds.remove(event.getSerial());
        }
        notifyListener(event.getResult(), familyId, null);
    }

    private void notifyListener(int result, String familyId, List<UserGatewayBind> userGatewayBinds) {
        if (listener != null) {
            listener.onGatewayBinds(result, familyId, userGatewayBinds);
        }
    }

    /**
     * 设置监听器,查询结果回调{@link UserGatewayBindModel.GatewayBindListener#onGatewayBinds}
     */
    public void setListener(GatewayBindListener listener) {
        this.listener = listener;
    }

    public interface GatewayBindListener {
        /**
         * 查询到网关用户绑定的结果回调
         */
        void onGatewayBinds(int result, String familyId, List<UserGatewayBind> userGatewayBinds);
    }
}
