/*
 * Ends voice control for a family by sending command 239 with the family id and this phone's
 * device id, then reports only the integer result code to an EndVoiceControlListener. Success and
 * failure are handled the same way: unregister from events, then notify.
 */
package com.zenlavex.homemate.model.voice;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.PhoneInfo;

/**
 * Desc 结束语音控制的Contoller
 * 
 */
public class VoiceEndRequest extends BaseRequest {


    public VoiceEndRequest(Context context) {
        mContext = context;
        cmd = 239;
    }

    /**
     * 结束语音控制
     */
    public void requestVoiceEnd(String familyId) {
        Command command = RequestFactory.createEndVoiceControlCommand(familyId, PhoneInfo.getDeviceId(mContext));
        // The call returns at once, and the result arrives later through the two overrides below.
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent baseEvent) {
        unregisterEvent(this);
        notifyListener(baseEvent);

    }

    @Override
    protected void onMainThreadFailResult(BaseEvent baseEvent) {
        unregisterEvent(this);
        notifyListener(baseEvent);
    }

    private void notifyListener(BaseEvent baseEvent) {
        if (listener != null) {
            // Only the result code is passed on and any payload is ignored. With no listener set,
            // the result is dropped.
            listener.onEndVoiceControl(baseEvent.getResult());
        }
    }

    private EndVoiceControlListener listener;

    public void setListener(EndVoiceControlListener listener) {
        this.listener = listener;
    }

    /**
     * 结束语音控制监听器
     */
    public interface EndVoiceControlListener {

        void onEndVoiceControl(int resultCode);
    }

}
