/*
 * Asks a device to stop learning an infrared code and reports the answer through
 * onStopLearningResult and eventDataListener. Replies and local failures both arrive as
 * StopLearningEvent with command 26, and the failure path posts one from onAsyncException. The
 * handler stops the request and unregisters before reporting.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.StopLearningEvent;

import de.greenrobot.event.EventBus;

/**
 * 停止学习红外码的接口
 */
public abstract class StopLearningRequest extends BaseRequest {

    private static final String TAG = StopLearningRequest.class.getSimpleName();
    private Context mContext;

    /**
     * 停止学习红外码的接口
     */
    public StopLearningRequest(Context context) {
        // The context argument is ignored in favour of the application context.
        this.mContext = ViHomeApplication.getAppContext();
    }

    public void stopStartLearning(String uid, String userName, String deviceId) {
        Command command = RequestFactory.createStopLearningCommand(mContext, uid, userName, deviceId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 停止学习结果
     *
     * @param event
     */
    public final void onEventMainThread(StopLearningEvent event) {
        long reSerial = event.getSerial();
        // There is no isUpdateData check here, so every matching reply, success or not, is
        // reported.
        if (needProcess(reSerial) && event.getCmd() == 26) {
            stopRequest(reSerial);
            unregisterEvent(this);
            if (event.getResult() == 0) {

            }
            // The uid reported is the one carried in the event.
            onStopLearningResult(event.getUid(), reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." +
                    "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 停止学习结果回调
     *
     * @param uid
     * @param reSerial
     * @param result
     */
    public abstract void onStopLearningResult(String uid, long reSerial, int result);

    @Override
    protected final void onAsyncException(String uid, long reSerial, int result) {
        // Posting with command 26 lets the failure pass the handler's cmd check.
        EventBus.getDefault().post(new StopLearningEvent(uid,
                26, reSerial, result));
    }
}
