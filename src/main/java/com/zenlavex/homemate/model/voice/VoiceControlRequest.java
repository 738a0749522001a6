/*
 * Sends recognized voice text for a family and user, with this phone's device id, as command 238
 * through BaseRequest's asynchronous path. It hands the parsed outcome to the VoiceControlListener
 * set through setListener. Success and failure are handled alike: the object unregisters itself
 * from events, then notifyResult converts the payload. A listener set after the reply arrives gets
 * nothing.
 */
package com.zenlavex.homemate.model.voice;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.PhoneInfo;

import org.json.JSONObject;

/**
 * Desc 语音控制的Contoller
 * 
 */
public class VoiceControlRequest extends BaseRequest {

    public VoiceControlRequest(Context context) {
        // The context is kept for reading the device id and for doRequestAsync.
        mContext = context;
        cmd = 238;
    }

    /**
     * 发送语音文字
     */
    public void sendVoiceControl(String familyId, String userId, String voiceText) {
        Command command = RequestFactory.createVoiceControlCommand(familyId, userId, PhoneInfo.getDeviceId(mContext),
                voiceText);
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent baseEvent) {
        // Unregistering before notifying keeps this object from getting further events once a
        // result is handled.
        unregisterEvent(this);
        notifyResult(baseEvent);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent baseEvent) {
        unregisterEvent(this);
        DebugLog.getCommAlt().debug("this:" + this);
        notifyResult(baseEvent);
    }

    private void notifyResult(BaseEvent baseEvent) {
        JSONObject response = baseEvent.getPayloadJson();
        VoiceControlResult voiceControlResult = null;
        try {
            if (response != null) {
                // The whole payload is mapped onto VoiceControlResult. With no payload, a new
                // result carries only the event's result code as its status.
                voiceControlResult = JsonConverter.getInstance().fromJson(response.toString(),
                        VoiceControlResult.class);
            } else {
                voiceControlResult = new VoiceControlResult();
                voiceControlResult.setStatus(baseEvent.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If conversion throws, voiceControlResult stays null and the listener receives null.
            DebugLog.getComm().errorTrace(e);
        }
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onVoiceControl(voiceControlResult);
        }

    }

    private VoiceControlListener listener;
    public void setListener(VoiceControlListener listener) {
        this.listener = listener;
    }
    /**
     * 语音控制监听器
     */
    public interface VoiceControlListener {

        /**
         * 语音控制
         * 
         * @param result 语音控制结果
         */
        void onVoiceControl(VoiceControlResult result);
    }

}
