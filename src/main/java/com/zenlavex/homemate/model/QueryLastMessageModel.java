/*
 * Asks the server for the last message of one uid since a given update time and passes the reply
 * to the event listener. The reply arrives on the main thread. An accepted serial with cmd 171
 * unregisters the model and, unless isUpdateData claims it, stops the request and notifies the
 * listener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.QueryLastMessageEvent;

/**
 * 根据uid查询最后一条消息
 */

public class QueryLastMessageModel extends BaseRequest{

    public QueryLastMessageModel(Context context) {
        this.mContext = context;
    }

    public void queryLastMessage(String uid, long updateTime) {
        DebugLog.getCommAlt().debugCaller();
        Command command = RequestFactory.createQueryLastMessageRequest(mContext, uid, updateTime);
        doRequestAsync(mContext, this, command);
    }

    public void stopQuery() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(QueryLastMessageEvent queryLastMessageEvent) {
        final long serial = queryLastMessageEvent.getSerial();
        if (needProcess(serial) && queryLastMessageEvent.getCmd() == 171) {
            unregisterEvent(this);
            // When isUpdateData returns true, the request is left running and the listener is not
            // called.
            if (isUpdateData(serial, queryLastMessageEvent.getResult())) {
                return;
            }
            stopRequest(serial);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(queryLastMessageEvent);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }

    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        // Failures go straight to the listener without the event bus, so they skip the serial
        // check in onEventMainThread.
        if (eventDataListener != null) {
            QueryLastMessageEvent queryLastMessageEvent = new QueryLastMessageEvent(171, serial, errorCode);
            eventDataListener.onResultReturn(queryLastMessageEvent);
        } else {
            DebugLog.getCommAlt().error("Use didn't set callback");
        }
    }
}
