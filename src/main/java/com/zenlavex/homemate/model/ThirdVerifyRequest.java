/*
 * Asks the server to verify a third-party user name with a code type and passes the result, user
 * id and password from the reply to onVerifyResult. requestVerify stores the two inputs so the
 * command can be rebuilt later. onRequestFinished resends it on result 0 and reports other results
 * with null credentials. Exceptions while sending either call startRequest when the model is idle
 * or are posted as a ThirdVerifyEvent for the main-thread handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.ThirdVerifyEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;

import de.greenrobot.event.EventBus;

public abstract class ThirdVerifyRequest extends CountedRequestModel {
    private static final String TAG = ThirdVerifyRequest.class.getSimpleName();
    private volatile String userName;
    /**
     * Kept in fields because requestThirdVerify is called again from onRequestFinished without
     * arguments.
     */
    private volatile int codeType;

    public ThirdVerifyRequest(Context context) {
        super(context);
    }

    public void requestVerify(String userName, int codeType) {
        this.userName = userName;
        this.codeType = codeType;
        requestThirdVerify();
    }

    /**
     * 关闭
     */
    public final void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    /**
     * 第三方验证
     */
    private void requestThirdVerify() {
        Command command = RequestFactory.createThirdVerify(mContext, userName, codeType);
        command.getParam().state = 2;

        doRequestAsync(mContext, this, command);
    }


    /**
     * 第三方验证事件回调
     *
     * @param event
     */
    public final void onEventMainThread(ThirdVerifyEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 123) {
            stopRequest(reSerial);
            unregisterEvent(this);
            int result = event.getResult();
            // The user id and password come from the event; for failures posted by
            // onAsyncException they are null.
            onVerifyResult(result, event.getUserId(), event.getPassword());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 验证结果
     *
     * @param result
     */
    public abstract void onVerifyResult(int result, String userId, String password);

    /**
     * 成功时重新发起验证，否则回调结果
     *
     * @param result
     */
    @Override
    protected void onRequestFinished(int result) {
        if (result == 0) {
            requestThirdVerify();
        } else {
            // Non-zero results end here with no credentials.
            onVerifyResult(result, null, null);
        }
    }

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        if (isIdle()) {
            startRequest();
        } else {
            ThirdVerifyEvent event = new ThirdVerifyEvent(123, serial, result, null, null);
            EventBus.getDefault().post(event);
        }
    }

}
