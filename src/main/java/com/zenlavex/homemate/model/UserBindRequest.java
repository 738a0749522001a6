/*
 * Binds a login, given by type, name and password, through a server command and passes the serial
 * and result to the abstract onBindResult. The reply is matched by serial and command code on the
 * main thread. Exceptions while sending are posted as a UserBindEvent so they take the same path,
 * and the generic eventDataListener runs after onBindResult.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.UserBindEvent;

import de.greenrobot.event.EventBus;

/**
 * 用户绑定请求。
 */
public abstract class UserBindRequest extends BaseRequest {
    private static final String TAG = UserBindRequest.class.getSimpleName();
    private Context context;

    public UserBindRequest(Context context) {
        // The context argument is ignored; the application context is used for building and
        // sending the command.
        this.context = ViHomeApplication.getAppContext();
    }

    public void requestBind(int bindType, String bindName, String bindPassword) {
        Command command = RequestFactory.createUserBind(context, bindType, bindName, bindPassword);
        command.getParam().state = 2;

        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(UserBindEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 67) {
            stopRequest(reSerial);
            unregisterEvent(this);
            onBindResult(reSerial, event.getResult());

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * @param result
     */
    public abstract void onBindResult(long serial, int result);

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        UserBindEvent event = new UserBindEvent(67, serial, result);
        EventBus.getDefault().post(event);
    }
}
