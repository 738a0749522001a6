/*
 * Sends a room-authority change built by RequestFactory and delivers the reply to the subclass.
 * EventBus calls onEventMainThread on the main thread. It accepts only events whose serial this
 * request still expects and whose command code is 236. It then stops tracking that serial and lets
 * isUpdateData end handling early. Otherwise handleResult and the optional eventDataListener run.
 * If sending fails asynchronously, onAsyncException posts a failure event with the same code, so
 * the caller gets its result by the same route.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityRoomEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 修改房间相应的授权.
 *
 */
public abstract class ModifyAuthorityRoomRequest extends BaseRequest {

    public void modifyAuthorityRoom(String uid, String userId, String keys, int authorityRange) {
        Command command = RequestFactory.modifyAuthorityRoom(uid, userId, keys, authorityRange);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 处理{@link ModifyAuthroityRoomEvent}事件
     *
     * @param event
     */
    public final void onEventMainThread(ModifyAuthroityRoomEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 236) {
            return;
        }
        stopRequest(serialId);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }

        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * Stops outstanding requests and unregisters from the bus, so replies arriving afterwards are
     * not handled.
     */
    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        ModifyAuthroityRoomEvent event = new ModifyAuthroityRoomEvent(236, serialId, result, -1, null);
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
