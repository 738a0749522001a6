/*
 * Sends a reset-password command asynchronously and handles the reply on the main thread.
 * resetPassword stores the new password, builds the command and hands it to doRequestAsync. When a
 * matching reply with command 74 reports result 0, that stored password is saved for the last
 * logged-in user in the account store and in preferences. Async errors are posted back as events
 * of the same type, so success and failure both reach onResetResult and the listener through one
 * handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.event.ResetPasswordEvent;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * 重置密码。
 *
 * @see {@link #resetPassword(String)}
 * @see {@link #onResetResult(long, int)}
 */
public class ResetPasswordRequest extends BaseRequest {
    private Context context;
    /**
     * Kept so the success branch can save the same value that was sent; a second call before the
     * reply overwrites it.
     */
    private String password;

    public ResetPasswordRequest(Context context) {
        this.context = context;
    }

    public void resetPassword(String password) {
        this.password = password;
        Command command = RequestFactory.createResetPasswordCommand(context, password);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(ResetPasswordEvent event) {
        long serial = event.getSerial();
        // Drops replies whose serial this request did not send, or whose command is not 74.
        if (!needProcess(serial) || event.getCmd() != 74) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + serial
                    + ",serial:" + mSerials);
            return;
        }
        // Stops tracking this serial and unregisters, so later events are no longer delivered to
        // this instance.
        stopRequest(serial);
        unregisterEvent(this);
        int result = event.getResult();
        if (result == 0) {
            String uid = UserPrefs.getLastLoginUserName(context);
            // Without a last login user name the local update is skipped, but the result is still
            // reported below.
            if (uid != null) {
                AccountDao.getInstance().updatePassword(uid, password);
                UserPrefs.saveMd5Password(context, uid, password);
            }
        }
        onResetResult(serial, result);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * Empty hook that runs after any local update, for both success and error results; subclasses
     * override it.
     */
    public void onResetResult(long serial, int result) {

    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Error 322 produces an event which listeners receive as result 270. Any other error
        // is posted with its own code.
        if (errorCode == 322) {
            ResetPasswordEvent event = new ResetPasswordEvent(74, serial,
                    270);
            EventBus.getDefault().post(event);
        } else {
            ResetPasswordEvent event = new ResetPasswordEvent(74, serial,
                    errorCode);
            EventBus.getDefault().post(event);
        }
    }
}
