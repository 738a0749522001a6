/*
 * Asks the host for its family id and key, and stores them when the reply succeeds.
 * requestFamilyKey builds a command through RequestFactory and sends it asynchronously with this
 * object as the listener. Success and failure both arrive on the main thread, stop listening, and
 * go through the same handler. That handler saves the pair only for result 0 with both fields
 * non-empty. It then passes the raw result code to the callback, so setCallback must be called
 * before the reply arrives.
 */
package com.zenlavex.homemate.model.family;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.FamilyIdStore;
import com.zenlavex.homemate.util.StringUtil;

import org.json.JSONObject;

/**
 * @Description 获取主机的加密key。
 */
public class FamilyKeyModel extends BaseRequest {

    private ResultCallback callback;

    /**
     * The context is kept because it is needed both to build the command and to send it.
     */
    public FamilyKeyModel(Context context){
        mContext = context;
        cmd = 282;
    }

    public void requestFamilyKey(String uid) {
        Command command = RequestFactory.createFamilyKeyCommand(mContext, uid);
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        // Listening stops before the result is handled, so one reply ends this request.
        unregisterEvent(this);
        handleResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        unregisterEvent(this);
        DebugLog.getRequestLogger().debug("this:" + this);
        // A failure takes the same path as a success, so the callback still gets the nonzero
        // result code.
        handleResult(event);
    }

    private void handleResult(BaseEvent event) {
        JSONObject jsonObject = event.getPayloadJson();
        if (event.getResult() == 0 && jsonObject != null) {
            String familyId = jsonObject.optString("familyId");
            String cryptKey = jsonObject.optString("cryptKey");
            jsonObject.optInt("cryptMethod");
            // optString returns an empty string for a missing field. An empty id or key therefore
            // leaves the stored values unchanged.
            if (!StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(cryptKey)) {
                FamilyIdStore.saveFamilyId(familyId, cryptKey);
            }
            DebugLog.getFamilyLogger().debug("familyId = " + familyId);
        }
        // The callback runs for every outcome, including a failure or a missing payload. With no
        // callback set, the result is dropped.
        if (callback != null) {
            callback.onResult(event.getResult());
        }
    }

    /**
     * 设置结果回调的接口
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {

        /**
         * The callback will return the result of the family key request.
         * @param result  The result represents it is success or fail, and the reason of failure.
         */
        void onResult(int result);
    }

}
