/*
 * Sends a query for a device's post-power-on state and passes the matching reply to the listener.
 * queryPower stores the ids and sends the command asynchronously. The main-thread event handler
 * accepts only replies whose serial passes needProcess and whose cmd is 128. It then unregisters
 * and forwards the event unless isUpdateData holds. An async failure becomes an event with a null
 * payload, so the listener still gets a callback.
 */
package com.zenlavex.homemate.model.power;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.model.BaseRequest;

public class PowerQuery extends BaseRequest {
    private String deviceId;
    private String familyId;

    public PowerQuery(Context context) {
        mContext = context;
    }

    /**
     * 请求上电后状态
     *
     * @param deviceId 设备id
     * @param familyId 家庭id
     */
    public void queryPower(String deviceId, String familyId) {
        this.deviceId = deviceId;
        this.familyId = familyId;

        Command order = RequestFactory.createQueryPowerCommand(mContext, deviceId, familyId);
        doRequestAsync(mContext, this, order);
    }

    /**
     * 停止请求
     */
    public void stopQuery() {
        unregisterEvent(this);
        stopRequest();
    }

    /**
     * 收到上电后状态EVENT
     */
    public final void onEventMainThread(QueryPowerEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 128) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onAsyncException(String serial, long sno, int cmd) {
        // familyId comes from the latest queryPower call, so the failure event carries the family
        // of the most recent request rather than one from an earlier call.
        QueryPowerEvent event = new QueryPowerEvent(128, sno,
                serial, familyId, cmd, null);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }
}
