/*
 * Sets the new name, type, room and remote on the device loaded from DeviceDao, sends the same
 * values with uid and userName as cmd 14, and keeps that device until the reply. Server success
 * and failure both go through onResult. It unregisters from events, saves the device only when the
 * result is 0, then calls onModifyResult and eventDataListener. A failure while sending is posted
 * on the event bus as a ModifyDeviceEvent carrying the error code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ModifyDeviceEvent;
import com.zenlavex.homemate.model.base.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Changes a device's name, type, room or remote (cmd 14). On success the device is stored with the
 * new values; the result goes to onModifyResult.
 */
public abstract class DeviceControlSender extends BaseRequest {
    private final Context context;
    private String uid;
    private Device modified;

    public DeviceControlSender(Context context) {
        this.context = context;
    }

    /**
     * @param config where the request goes; null for the default route
     */
    public void modifyDevice(String uid, String userName, String deviceName, int deviceType, String roomId,
                             String irDeviceId, String deviceId, RequestConfig config) {
        this.uid = uid;
        // When no device has this id, the request is still sent, but modified is null, so nothing
        // is saved on success.
        Device stored = DeviceDao.getInstance().getDeviceById(deviceId);
        if (stored != null) {
            stored.setDeviceName(deviceName);
            stored.setDeviceType(deviceType);
            stored.setRoomId(roomId);
            stored.setIrDeviceId(irDeviceId);
        }
        // The new values are set on this object before the server answers; DeviceDao gets them
        // through saveBo only after a 0 result.
        modified = stored;
        JSONObject json = new JSONObject();
        Command command = null;
        try {
            json.put("uid", uid).put("userName", userName).put("deviceId", deviceId).put("deviceName", deviceName)
                    .put("deviceType", deviceType).put("roomId", roomId).put("irDeviceId", irDeviceId);
            command = RequestFactory.buildCommand(context, json, 14, RequestFactory.DEFAULT_PARAM, config);
            // cmd comes from the built command and is reused when onAsyncException posts its
            // event.
            cmd = command.getCmd();
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
        doRequestAsync(context, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        onResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onResult(event);
    }

    private void onResult(BaseEvent event) {
        unregisterEvent(this);
        // Saving waits for result 0 so a rejected change is not written to DeviceDao.
        if (event.getResult() == 0 && modified != null) {
            DeviceDao.getInstance().saveBo(modified);
        }
        onModifyResult(uid, event.getSerial(), event.getResult());
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        EventBus.getDefault().post(new ModifyDeviceEvent(cmd, serial, result, uid, null));
    }

    /**
     * The server's answer to the change (0 = done).
     */
    public void onModifyResult(String uid, long serial, int result) {
    }
}
