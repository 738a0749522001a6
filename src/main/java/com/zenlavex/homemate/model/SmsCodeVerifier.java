/*
 * Checks an SMS verification code on the server through the retry support of CountedRequestModel.
 * startVerify resets the count and sends the check. onRequestFinished either resends it with the
 * stored mobile and code or reports the failure. Server replies go to onVerifyResult and then to
 * eventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.CheckSmsCodeEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;

import de.greenrobot.event.EventBus;

public abstract class SmsCodeVerifier extends CountedRequestModel {
    private static final String TAG = SmsCodeVerifier.class.getSimpleName();
    /**
     * Stored so onRequestFinished can resend the same code.
     */
    private volatile String code;
    private String mobile;

    public SmsCodeVerifier(Context context) {
        super(context);
    }

    /**
     * 验证手机验证码
     *
     * @param mobile 手机号
     * @param code   短信验证码
     */
    public void startVerify(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
        // Resetting the count before the first send gives this verification its full set of
        // retries.
        clearCount();
        requestKey(mobile, code);

    }

    private void requestKey(String mobile, String code) {
        Command command = RequestFactory.checkSmsCode(mContext, mobile, code);
        doRequestAsync(mContext, this, command);
    }


    public final void onEventMainThread(CheckSmsCodeEvent event) {
        long reSerial = event.getSerial();
        // Only the serial and the EventBus registration are checked, with no command code, and the
        // request is stopped before unregistering.
        if (needProcess(reSerial) && EventBus.getDefault().isRegistered(this)) {
            stopRequest(reSerial);
            unregisterEvent(this);
            onVerifyResult(event.getResult(), mobile);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onRequestFinished(int result) {
        // Result 0 resends the check with the stored mobile and code; any other code goes straight
        // to onVerifyResult.
        if (result == 0) {
            requestKey(mobile, code);
        } else {
            onVerifyResult(result, mobile);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // When the model is idle, the error restarts the request; otherwise a command-50 event
        // with the error code is posted so onEventMainThread reports it.
        if (isIdle()) {
            startRequest();
        } else {
            // 异常
            EventBus.getDefault().post(new CheckSmsCodeEvent(50, serial, errorCode));
        }
    }

    /**
     * 验证结果回调
     *
     * @param result 验证结果
     * @param mobile 手机号
     */
    public abstract void onVerifyResult(int result, String mobile);
}
