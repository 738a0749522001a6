/*
 * Requests the room authorities of one family for a user and hands the reply to the subclass
 * unchanged. onEventMainThread keeps only replies with a serial this request is waiting for and
 * command code 234. It stops tracking that serial and, unless isUpdateData swallows the reply,
 * calls handleResult and then eventDataListener. A send failure is posted as an event with the
 * same code, so it reaches the subclass the same way.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyRoomAuthroityEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 查询指定家庭的房间授权信息.
 *
 */
public abstract class QueryFamilyRoomAuthorityRequest extends BaseRequest {


    /**
     * uid identifies the caller and familyId the family whose rooms are queried; RequestFactory
     * builds the command from both.
     */
    public void queryRoomAuthority(String uid, String familyId) {
        Command command = RequestFactory.queryRoomAuthority(uid, familyId);
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(QueryFamilyRoomAuthroityEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 234) {
            return;
        }
        // Tracking for this serial ends before isUpdateData is consulted, so a reply that is
        // swallowed still finishes the request.
        stopRequest(serialId);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        QueryFamilyRoomAuthroityEvent event = new QueryFamilyRoomAuthroityEvent(new BaseEvent(234, serialId, result));
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
