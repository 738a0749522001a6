/*
 * Asks the server for the unbound devices of a family and delivers the list once. queryUnbinds
 * sends a request under the fixed unbind uid. The reply, or a failure turned into an event with a
 * null list, arrives on the main thread. There a matching serial with cmd 66 stops the request,
 * unregisters the model and passes the result first to onDeviceUnbindListResult and then to the
 * event listener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.data.QueryDefaults;
import com.zenlavex.homemate.event.DeviceQueryUnbindEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Description：查询所有的UnbindDevice
 */
public class DeviceUnbindQueryModel extends BaseRequest {


    public DeviceUnbindQueryModel(Context context) {
        this.mContext = context;
    }

    private String uid;

    /**
     * 查询未绑定的设备，wifiSockets不参与请求
     */
    public void queryUnbinds(Context context, boolean wifiSockets, String familyId) {
        DebugLog.getComm().debug("QueryUnbinds.queryWifiSockets");
        this.mContext = context;
        // The uid is always the fixed QueryDefaults value, whatever family is being queried.
        uid = QueryDefaults.UNBIND_UID;
        Command command = RequestFactory.createDeviceUnbindRequest(context, uid, familyId);
        doRequestAsync(context, this, command);
    }

    /**
     * 接收未绑定设备的查询结果
     *
     * @param deviceQueryUnbindEvent 结果
     */
    public final void onEventMainThread(DeviceQueryUnbindEvent deviceQueryUnbindEvent) {
        DebugLog.getComm().debug("QueryUnbinds.onEventMainThread event.getDeviceUnbindList() = " + deviceQueryUnbindEvent.getDeviceUnbindList());
        final long serial = deviceQueryUnbindEvent.getSerial();
        if (needProcess(serial) && deviceQueryUnbindEvent.getCmd() == 66) {
            stopRequest();
            unregisterEvent(this);
            onDeviceUnbindListResult(deviceQueryUnbindEvent.getDeviceUnbindList(), serial, deviceQueryUnbindEvent.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(deviceQueryUnbindEvent);
            }
        } else {
            DebugLog.getComm().error("Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }
    }

    /**
     * Empty hook for subclasses; on failure unbinds is null and result holds the error code.
     */
    public void onDeviceUnbindListResult(ArrayList<DeviceQueryUnbind> unbinds, long serial, int result) {

    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Posting on the bus rather than calling the listener directly sends failures through
        // onEventMainThread and its serial check.
        EventBus.getDefault().post(new DeviceQueryUnbindEvent(null, 66, serial, errorCode));
    }

    /**
     * 停止查询
     */
    public void cancel() {
        stopProcessResult();
    }
}
