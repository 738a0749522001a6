/*
 * Adds a camera to the account through a server command sent with a remote-only config, and on
 * success stores the returned camera info and device locally. addCamera remembers the camera uid
 * and sends the command. The AddCameraEvent reply is handled on the main thread, where the generic
 * listener runs before the abstract onAddCameraResult. Exceptions raised while sending are turned
 * into an AddCameraEvent, so both outcomes go through the same handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.AddCameraEvent;
import com.zenlavex.homemate.model.base.RequestConfig;

import de.greenrobot.event.EventBus;

/**
 * 添加摄像头请求。
 */
public abstract class AddCameraRequest extends BaseRequest {
    private static final String TAG = AddCameraRequest.class.getSimpleName();
    private Context context;
    private String deviceUid;

    public AddCameraRequest(Context context) {
        this.context = context;
    }

    public void addCamera(String deviceUid, String nickname, int position, String password) {
        Command command = RequestFactory.createAddCamera(context, deviceUid, nickname, position, password);
        RequestConfig require = RequestConfig.getOnlyRemoteConfig();
        command.setRequestConfig(require);

        // Kept so the result callback can report which uid was requested even when the reply
        // carries no device.
        this.deviceUid = deviceUid;
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(AddCameraEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 54) {
            unregisterEvent(this);
            // When isUpdateData accepts this serial and result, the handler returns right after
            // unregistering, without stopping the request or notifying anyone.
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }

            stopRequest(reSerial);
            if (event.getResult() == 0) {
                new CameraInfoDao().save(event.getCameraInfo());
                DeviceDao.getInstance().saveDevice(event.getDevice());
            }

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

            onAddCameraResult(deviceUid,reSerial, event.getResult(), event.getDevice());
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * @param result
     */
    public abstract void onAddCameraResult(String cameraUid,long serial, int result, Device device);

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        // Result 322 is reported to callers as 302. The event has null camera info and a null
        // device, so onAddCameraResult gets a null device on this path.
        if (result == 322) {
            result = 302;
        }
        AddCameraEvent event = new AddCameraEvent(54, serial, result, null, null);
        EventBus.getDefault().post(event);
    }

}
