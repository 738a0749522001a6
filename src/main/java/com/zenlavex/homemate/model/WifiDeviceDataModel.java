/*
 * Requests Wi-Fi device data for a family and uid from a start time and forwards each matching
 * reply to the listener. The request is sent under the last logged-in user name. Replies with an
 * accepted serial and cmd 147 stop the send task and go to the listener. Failures are posted as a
 * cmd 147 event, so they follow the same route.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.QueryWifiDeviceDataEvent;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

public class WifiDeviceDataModel extends BaseRequest {

    private Context context;

    public WifiDeviceDataModel(Context context) {
        this.context = context;
    }

    public void queryWifiDeviceData(String familyId, String uid, long startUpdateTime, int requestCount, String languageId) {
        Command command = RequestFactory.createWifiDeviceDataRequest(context, UserPrefs.getLastLoginUserName(context),
                familyId, uid, startUpdateTime, requestCount, languageId);
        doRequestAsync(context, this, command);
    }

    public void stopQuery() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(QueryWifiDeviceDataEvent queryWifiDeviceDataEvent) {
        final long serial = queryWifiDeviceDataEvent.getSerial();
        if (needProcess(serial) && queryWifiDeviceDataEvent.getCmd() == 147) {
            // The model stays registered after a reply; only stopQuery unregisters it and stops
            // the requests.
            stopSendTask(serial);
            DebugLog.getComm().debug("QueryWifiDeviceDataEvent-eventDataListener:" + eventDataListener);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(queryWifiDeviceDataEvent);
            }
        }
    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        // The failure event reuses cmd 147 and the current user id, so it passes the cmd check in
        // the handler like a real reply.
        QueryWifiDeviceDataEvent queryWifiDeviceDataEvent = new QueryWifiDeviceDataEvent(147, serial,
                errorCode, UserPrefs.getCurrentUserId(context), -1, -1, 0L, null);
        EventBus.getDefault().post(queryWifiDeviceDataEvent);
    }
}
