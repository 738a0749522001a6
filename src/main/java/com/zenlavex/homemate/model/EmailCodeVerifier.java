/*
 * Checks an email verification code on the server through the retry support of
 * CountedRequestModel. startVerify resets the count and sends the check. onRequestFinished either
 * resends it with the stored email and code or reports the failure. The server reply arrives in
 * onEventMainThread and goes to onVerifyResult and then to eventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.CheckEmailCodeEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;

import de.greenrobot.event.EventBus;

public abstract class EmailCodeVerifier extends CountedRequestModel {

    /**
     * Stored so onRequestFinished can resend the same code without the caller.
     */
    private volatile String code;
    private String email;

    public EmailCodeVerifier(Context context) {
        super(context);
    }

    /**
     * 验证邮箱验证码
     *
     * @param email 邮箱
     * @param code  验证码
     */
    public void startVerify(String email, String code) {
        this.email = email;
        this.code = code;
        // Resetting the count before sending gives each verification a fresh set of retries.
        clearCount();
        requestKey(email, code);

    }

    private void requestKey(String email, String code) {
        Command command = RequestFactory.checkEmailCode(mContext, email, code);
        doRequestAsync(mContext, this, command);
    }


    public final void onEventMainThread(CheckEmailCodeEvent event) {
        long reSerial = event.getSerial();
        // No command check here; a matching serial and a live EventBus registration are enough.
        // The request is stopped before unregistering.
        if (needProcess(reSerial) && EventBus.getDefault().isRegistered(this)) {
            stopRequest(reSerial);
            unregisterEvent(this);
            onVerifyResult(event.getResult(), email);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onRequestFinished(int result) {
        DebugLog.getComm().debug("onRequestKeyResult()-result:" + result);
        // Result 0 resends the check with the stored email and code; any other result ends the
        // attempt through onVerifyResult.
        if (result == 0) {
            requestKey(email, code);
        } else {
            onVerifyResult(result, email);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        DebugLog.getComm().error("onAsyncException()-uid:" + uid + ",errorCode:" + errorCode);
        // When the model is idle, the error restarts the request; otherwise a command-69 event
        // with the error code is posted to reach onEventMainThread.
        if (isIdle()) {
            startRequest();
        } else {
            // 异常
            EventBus.getDefault().post(new CheckEmailCodeEvent(69, serial, errorCode));
        }
    }

    /**
     * 验证结果回调
     *
     * @param result 验证结果
     * @param email
     */
    public abstract void onVerifyResult(int result, String email);
}
