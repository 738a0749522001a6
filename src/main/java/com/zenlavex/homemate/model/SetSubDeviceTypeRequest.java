/*
 * Sends a device's sub-device type to the device's uid and, on success, saves the whole Device
 * object locally. The device is held in a field between sending and the reply. There is no result
 * callback of its own, so callers learn the outcome only through eventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.SetSubDeviceTypeEvent;

import de.greenrobot.event.EventBus;

/**
 * 设置子设备类型接口
 */
public class SetSubDeviceTypeRequest extends BaseRequest {
    private static final String logTag = SetSubDeviceTypeRequest.class.getSimpleName();
    private Context context;
    private Device device;

    public SetSubDeviceTypeRequest(Context context) {
        this.context = context;
    }

    public void setSubDeviceType(String logId, Device device) {
        // A null device sends nothing and reports nothing.
        if (device != null) {
            this.device = device;
            Command command = RequestFactory.createSetSubDeviceTypeCommand(context, logId, device.getUid(),
                    device.getDeviceId(), device.getSubDeviceType());
            doRequestAsync(context, this, command);
        }
    }

    public final void onEventMainThread(SetSubDeviceTypeEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 218) {
            unregisterEvent(this);
            // When isUpdateData returns true, the request is not stopped and the listener is not
            // told.
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }
            stopRequest(reSerial);
            if (event.getResult() == 0) {
                // Saves the object that was passed to setSubDeviceType, in its current state,
                // including any changes made to it since sending.
                DeviceDao.getInstance().updateDevice(device) ;
            }

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String logId, long reSerial, int result) {
        // Posts a failure with command 218 so it passes the handler's cmd check.
        EventBus.getDefault().post(new SetSubDeviceTypeEvent(218, reSerial, result));
    }
}
