/*
 * Sends a logout command for a uid through BaseRequest's asynchronous request handling, and turns
 * the matching LogoutEvent into an onLogoutResult call for subclasses. Failures of the
 * asynchronous send are posted as LogoutEvents too, so replies and errors end the request along
 * the same path.
 */
package com.zenlavex.homemate.model.login;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.LogoutEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

public class LogoutRequest extends BaseRequest {
    private Context context;

    public LogoutRequest(Context context) {
        this.context = context;
    }

    public void requestLogout(String uid) {
        // Passes no userId and state 0, so sendLogoutRequest sets the config state to 2 and the
        // type to 1.
        sendLogoutRequest(uid, null, 0);
    }

    /**
     * userId为空时state为2，否则为1；state为1时type为0，否则为1。
     *
     * @param uid
     * @param userId
     * @param state
     */
    private void sendLogoutRequest(String uid, String userId, int state) {
        Command command = RequestFactory.createLogoutCommand(context, uid, userId, state);
        RequestConfig requestConfig = command.getRequestConfig();
        if (StringUtil.isEmpty(userId)) {
            requestConfig.state = 2;
        } else {
            requestConfig.state = 1;
        }
        requestConfig.type = state == 1 ? 0 : 1;
        doRequestAsync(context, this, command);
    }


    /**
     * EventBus delivers this on the main thread; onLogoutResult runs before eventDataListener is
     * told.
     */
    public final void onEventMainThread(LogoutEvent event) {
        long eventSerial = event.getSerial();
        // Only events with cmd 56 and a serial of this request end the request. Stopping and
        // unregistering first makes later events for this request be ignored.
        if (event.getCmd() == 56 && mSerials.contains(eventSerial)) {
            stopRequest();
            unregisterEvent(this);
            onLogoutResult(event.getUid(), eventSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + eventSerial + ",serial:" + mSerials);
        }
    }


    @Override
    protected final void onAsyncException(String uid, long serial, int exceptionCode) {
        // The exception code is posted as the result, with cmd 56 and the request's serial, so
        // while that serial is pending it ends the request in onEventMainThread like a reply.
        EventBus.getDefault().post(new LogoutEvent(uid, 56, serial, exceptionCode));
    }

    /**
     * Empty hook; a subclass can override it to receive the uid, serial and result of the matching
     * logout event.
     */
    protected void onLogoutResult(String uid, long serial, int result) {

    }
}
