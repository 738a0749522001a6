/*
 * Fetches sensor average data for one entity, stores it locally and then notifies the listener.
 * querySensorAverage keeps familyId, uid and entityId in fields so that saveAverageData can file
 * the returned rows under them. The reply arrives on the main thread and must match the serial and
 * cmd 163. Unless isUpdateData claims it, the request is stopped, the data saved and the listener
 * called, in that order.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SensorHourDataManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.SensorAverageEvent;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

public class SensorAverageModel extends BaseRequest {
    /**
     * These fields belong to the latest query; a reply is saved under whatever values the last
     * querySensorAverage call set.
     */
    private String familyId;
    private String uid;
    private String entityId;

    public SensorAverageModel(Context context) {
        this.mContext = context;
    }

    public void querySensorAverage(String familyId, String uid, String entityId, int type) {
        this.uid = uid;
        this.familyId = familyId;
        this.entityId = entityId;
        Command command = RequestFactory.createSensorAverageRequest(mContext, familyId, uid, entityId, type);
        doRequestAsync(mContext, this, command);
    }

    public void stopQuery() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(SensorAverageEvent sensorAverageEvent) {
        final long serial = sensorAverageEvent.getSerial();
        if (needProcess(serial) && sensorAverageEvent.getCmd() == 163) {
            unregisterEvent(this);
            if (isUpdateData(serial, sensorAverageEvent.getResult())) {
                return;
            }
            stopRequest(serial);
            saveAverageData(sensorAverageEvent);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(sensorAverageEvent);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }
    }

    private void saveAverageData(BaseEvent event) {
        // Rows are saved only for result 0, a non-null list and a non-empty uid; the type is
        // stored as text, so 2 becomes "2".
        if (event.getResult() == 0) {
            int type = ((SensorAverageEvent) event).getDataType();
            List sensorHourDataList = ((SensorAverageEvent) event).getDataList();
            if (sensorHourDataList != null && !StringUtil.isEmpty(uid)) {
                SensorHourDataManager sensorDataManager = new SensorHourDataManager();
                sensorDataManager.save(uid, familyId, "" + type, entityId, sensorHourDataList);
            }
        }
    }


    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        // The failure event carries a null list and goes straight to the listener, so nothing is
        // saved.
        SensorAverageEvent sensorAverageEvent = new SensorAverageEvent(163, serial, errorCode, null);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(sensorAverageEvent);
        }
    }

}
