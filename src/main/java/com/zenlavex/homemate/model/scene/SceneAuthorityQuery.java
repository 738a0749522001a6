/*
 * Asks for a scene's authority list for a user and hands the result to the subclass through
 * onResult. query(...) builds the command and sends it asynchronously. A successful reply is
 * parsed on the background thread and passed on as message 1, which onHandleMessage turns into
 * onResult(0, list). A failed reply gives onResult with the event's result code and a null list.
 */
package com.zenlavex.homemate.model.scene;

import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.authority.SceneAuthority;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询情景授权信息
 */
public abstract class SceneAuthorityQuery extends BaseRequest {

    public SceneAuthorityQuery() {
    }

    /**
     * 查询情景授权信息
     *
     * @param sceneId
     * @param userId
     */
    public void query(String sceneId, String userId) {
        Command command = RequestFactory.buildCommand("", userId, sceneId);
        cmd = command.getCmd();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onBackgroundThreadSuccessResult(BaseEvent baseEvent) {
        super.onBackgroundThreadSuccessResult(baseEvent);
        JSONObject payload = baseEvent.getPayloadJson();
        try {
            JSONArray array = payload.getJSONArray("data");
            sendMessage(1,
                    AuthorityParser.parse(array));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
        }

    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        // The request with this serial is stopped before the subclass hears of the failure.
        stopRequest(event.getSerial());
        onResult(event.getResult(), null);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                onResult(0, (List<SceneAuthority>) msg.obj);
                break;
        }
    }


    public abstract void onResult(int result, List<SceneAuthority> sceneAuthorities);
}
