/*
 * Sends the clear-arm command for a device and reports the reply to eventDataListener. Replies
 * arrive through EventBus in onEventMainThread, but async failures are handed to the listener
 * directly.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.ClearArmEvent;

public class ClearArmRequest extends BaseRequest {

    private String uid;
    private String deviceId;

    public ClearArmRequest(Context context) {
        mContext = context;
    }

    public void clearArm(String uid, String deviceId, int online) {
        this.uid = uid;
        this.deviceId = deviceId;
        Command command = RequestFactory.clearArm(mContext, uid, deviceId, online);
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ClearArmEvent event) {
        long reSerial = event.getSerial();
        // Both the serial check and command 151 must match. If isUpdateData returns true, the
        // request is neither stopped nor reported.
        if (needProcess(reSerial) && event.getCmd() == 151) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        // Unlike a server reply, this event skips EventBus and needProcess and goes straight to
        // the listener; without a listener the failure is lost.
        ClearArmEvent event = new ClearArmEvent(151, serial, uid, errorCode);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }
}
