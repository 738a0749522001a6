/*
 * Asks a device to start learning an infrared or remote code and reports the device's answer
 * through onStartLearningResult and eventDataListener. Replies and local failures both arrive as
 * StartLearningEvent with command 25, and the failure path posts one itself from onAsyncException.
 * cancel lets a caller drop the pending request and stop listening.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.StartLearningEvent;

import de.greenrobot.event.EventBus;

/**
 * 启动电器红外码/设备集中控制器学遥控码的接口
 */
public abstract class StartLearningRequest extends BaseRequest {

    private static final String TAG = StartLearningRequest.class.getSimpleName();
    private Context mContext;

    /**
     * 启动电器红外码/设备集中控制器学遥控码的接口
     */
    public StartLearningRequest(Context context) {
        // The context argument is not used; the application context is stored instead.
        this.mContext = ViHomeApplication.getAppContext();
    }

    public void startStartLearning(String uid, String userName, String deviceId,
                                   String remoteId, int operate, String keyId, String keyName) {
        Command command = RequestFactory.createStartLearningCommand(mContext, uid, userName, deviceId,
                remoteId, operate, keyId, keyName);
        doRequestAsync(mContext, this, command);
    }

    public void cancel() {
        unregisterEvent(this);
        // stopRequest is called without a serial here, unlike the handler, which passes the
        // reply's serial.
        stopRequest();
    }

    /**
     * 启动学红外码结果
     *
     * @param event
     */
    public final void onEventMainThread(StartLearningEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 25) {
            // Unregistered before isUpdateData, so even when that check ends handling early, no
            // further events reach this instance.
            unregisterEvent(this);
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }
            stopRequest(reSerial);
            // The uid comes from the event; on the failure path it is the uid given to
            // onAsyncException.
            onStartLearningResult(event.getUid(), reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." +
                    "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 启动学结果回调
     *
     * @param uid
     * @param reSerial
     * @param result
     */
    public abstract void onStartLearningResult(String uid, long reSerial, int result);

    @Override
    protected final void onAsyncException(String uid, long reSerial, int result) {
        EventBus.getDefault().post(new StartLearningEvent(uid,
                25, reSerial, result));
    }
}
