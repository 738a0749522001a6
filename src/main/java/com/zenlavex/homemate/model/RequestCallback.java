/*
 * Asks for a verification code: a contact that StringUtil.isEmail accepts gets an email-code
 * command, any other gets an SMS-code command, each carrying the type. requestCode stores contact
 * and type, calls clearCount and sends. Reply events of both kinds go to handleResult, which
 * reports once per matching serial. A send failure while idle calls startRequest, and a later
 * onRequestFinished with 0 sends again. Other failures are posted as the matching event so they
 * also reach handleResult.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.GetEmailCodeEvent;
import com.zenlavex.homemate.event.GetSmsCodeEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * 请求验证码：邮箱地址发邮件验证码（cmd 68），否则按手机号发短信验证码（cmd 49）。结果交给 onResult。
 */
public abstract class RequestCallback extends CountedRequestModel {

    private volatile String contact;
    private volatile int type;

    public RequestCallback(Context context) {
        super(context);
    }

    /**
     * @param contact 邮箱或手机号
     * @param type    0注册 1重置密码 2绑定邮箱 4更换绑定邮箱
     */
    public void requestCode(String contact, int type) {
        this.contact = contact;
        this.type = type;
        // clearCount runs before every new request, so counting starts over for each requestCode
        // call.
        clearCount();
        send();
    }

    private void send() {
        Command command = StringUtil.isEmail(contact)
                ? RequestFactory.createGetEmailCode(mContext, contact, type)
                : RequestFactory.createGetSmsCode(mContext, contact, type);
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(GetEmailCodeEvent event) {
        handleResult(event.getSerial(), event.getResult());
    }

    public final void onEventMainThread(GetSmsCodeEvent event) {
        handleResult(event.getSerial(), event.getResult());
    }

    private void handleResult(long serial, int result) {
        // The isRegistered check drops a second answer after unregisterEvent, so onResult runs
        // once per request.
        if (needProcess(serial) && EventBus.getDefault().isRegistered(this)) {
            stopRequest(serial);
            unregisterEvent(this);
            onResult(result);
        } else {
            DebugLog.getComm().error("Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onRequestFinished(int result) {
        // 0 means connected to the server: the code request is sent again.
        if (result == 0) {
            send();
        } else {
            onResult(result);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // For example, an SMS failure while not idle is posted as cmd 49 with its error code.
        // While idle, startRequest runs instead, and nothing is reported yet.
        if (isIdle()) {
            startRequest();
        } else if (StringUtil.isEmail(contact)) {
            EventBus.getDefault().post(new GetEmailCodeEvent(68, serial, errorCode));
        } else {
            EventBus.getDefault().post(new GetSmsCodeEvent(49, serial, errorCode));
        }
    }

    public void release() {
        // cancelAll drops every pending request of this model.
        cancelAll();
    }

    /**
     * @param result 0 发送成功
     */
    public abstract void onResult(int result);
}
