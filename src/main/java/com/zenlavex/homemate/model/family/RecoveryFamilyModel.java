/*
 * Sends a family recovery request for a user and family id and reports the reply on the main
 * thread to onRecoveryResult and the optional listener. Server replies and local failures from
 * onAsyncException both arrive as a RecoveryFamilyEvent with command code 256.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.RecoveryFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 恢复家庭
 */
public abstract class RecoveryFamilyModel extends BaseRequest {

    /**
     * @param userId 用户Id
     * @param familyId 家庭Id
     */
    public void requestRecovery(String userId, String familyId) {
        Command command = RequestFactory.recoveryFamily(userId, familyId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * @param event 请求结果
     */
    public final void onEventMainThread(RecoveryFamilyEvent event) {
        long serial = event.getSerial();
        if (!needProcess(serial)) return;
        if (event.getCmd() == 256) {
            stopRequest(serial);
            // Stopping and unregistering happen before the isUpdateData check, so the model stops
            // listening even when the callbacks are skipped.
            unregisterEvent(this);
            if (isUpdateData(serial, event.getResult())) {
                return;
            }
            onRecoveryResult(event);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    @Override
    protected void onAsyncException(String msg, long serial, int result) {
        EventBus.getDefault().post(new RecoveryFamilyEvent(
                new BaseEvent(256, serial, result)));
    }

    public abstract void onRecoveryResult(BaseEvent event);
}
