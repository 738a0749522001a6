/*
 * Waits for the device's learning-result notification, stores the learned infrared data on
 * success, acknowledges the notification and reports the result. acceptEvent must be called before
 * the notification arrives. The handler unregisters after the first event, so each acceptEvent
 * receives one result, and stop drops the subscription without one.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.event.StartLearningResultEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;

/**
 * 学遥控码结果通知
 */
public abstract class StartLearningResultRequest extends BaseRequestModel {
    private static final String TAG = StartLearningResultRequest.class.getSimpleName();
    private DeviceIrDao mDeviceIrDao; //红外信息表操作类

    /**
     * 学遥控码结果通知
     */
    public StartLearningResultRequest(Context context) {
        // The argument is only checked for null; the application context is stored instead.
        if (context == null) {
            throw new NullPointerException("Context is null.Please call getInstance(Context context) first.");
        }
        this.mContext = ViHomeApplication.getAppContext();
        this.mDeviceIrDao = DeviceIrDao.getInstance();
    }

    public void acceptEvent() {
        registerEvent(this);
    }

    public void stop() {
        unregisterEvent(this);
    }

    /**
     * 红外信息事件监听
     *
     * @param event
     */
    public final void onEventMainThread(StartLearningResultEvent event) {
        DebugLog.getComm().debug("onStartLearningResult() - event = " + event);
        // There is no serial check, so any StartLearningResultEvent posted while registered is
        // handled.
        String uid = event.getUid();
        //获取事件中的序列号
        long reSerial = event.getSerial();
        int result = event.getResult();
        // Non-zero results skip the save but are still acknowledged and reported.
        if (result == 0) {
            //学习成功，保存(更新)电器级红外信息到红外信息表（DeviceIr）
            DeviceIr deviceIr = event.getDeviceIr();//电器级红外信息
            mDeviceIrDao.update(deviceIr);
        }
        //回复通知结果已收到
        returnResult(uid, event.getCmd(), reSerial, 0);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
        onStartLearningResult(result);
        unregisterEvent(this);
    }

    /**
     * 学习结果回调
     *
     * @param result
     */
    public abstract void onStartLearningResult(int result);
}
