/*
 * Queries notification authorization for a user and an authority range, and passes the reply to
 * the subclass. Only replies with a serial this request is waiting for and command code 276 are
 * handled. The object unregisters itself from the bus as soon as such a reply arrives, even if
 * isUpdateData then ends handling. A send failure is posted as an event with the same code and
 * follows the same path.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryNotificationAuthEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 查询推送授权.
 */
public abstract class QueryNotificationAuthRequest extends BaseRequest {

    public void queryNotificationAuth(String uid, int authorityRange, String userId) {
        Command command = RequestFactory.queryNotificationAuth(uid, authorityRange, userId);
        doRequestAsync(mContext, this, command);
    }


    public final void onEventMainThread(QueryNotificationAuthEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 276) {
            return;
        }
        stopRequest(serialId);
        // Unregistering here means this object receives no further events after its first matching
        // reply.
        unregisterEvent(this);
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
        // Carries code, serial and result only, which is enough for the filter in
        // onEventMainThread.
        QueryNotificationAuthEvent event = new QueryNotificationAuthEvent(new BaseEvent(276, serialId, result));
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
