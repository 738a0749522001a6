/*
 * Sends a special-data query for a family and hands the reply event to the listener. A reply is
 * accepted when its serial passes needProcess and its cmd is 250, and that request is stopped
 * first. Failures are posted as an event with cmd 250, so they take the same route.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.QuerySearchSpecialDataEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

public class SpecialDataModel extends BaseRequest {

    private Context context;

    public SpecialDataModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void querySpecialData(String familyId, JSONArray jsonArray, int type) {
        Command command = RequestFactory.createSpecialDataRequest(context, familyId, jsonArray, type);
        doRequestAsync(context, this, command);
    }


    public final void onEventMainThread(QuerySearchSpecialDataEvent querySpecialDataEvent) {
        final long serial = querySpecialDataEvent.getSerial();
        if (needProcess(serial)) {
            // Other cmds are dropped without a log entry, and the request is left running.
            if (querySpecialDataEvent.getCmd() != 250) {
                return;
            }
            stopRequest(serial);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(querySpecialDataEvent);
            }
        }
    }


    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        EventBus.getDefault().post(new QuerySearchSpecialDataEvent(250, serial,
                errorCode));
    }
}
