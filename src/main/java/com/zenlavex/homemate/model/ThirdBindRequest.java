/*
 * Binds a third-party account to the user and, on success, replaces the local copy of that account
 * with the one in the reply. setBindParams stores every bind value in fields and sends at once, so
 * it is both the setter and the trigger. The reply, or a failure posted by onAsyncException, comes
 * back as a ThirdBindEvent with command 122. The handler stops the request and unregisters before
 * saving and reporting, and cancel does the same when no reply is wanted.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.event.ThirdBindEvent;
import com.zenlavex.homemate.model.base.RequestConfig;

import de.greenrobot.event.EventBus;

/**
 *
 * 第三方账号绑定请求
 *
 */
public abstract class ThirdBindRequest extends BaseRequest {
    /**
     * The constructor's context is kept here, but sending uses the inherited mContext.
     */
    private Context context;
    private ThirdAccountDao thirdAccountDao;

    private volatile String thirdAccountId,
            thirdToken,
            thirdUserId,
            thirdNickname,
            bindExtra;
    private String bindExtraTwo;
    private volatile int bindType;

    public ThirdBindRequest(Context context) {
        this.context = context;
        thirdAccountDao = new ThirdAccountDao();
    }

    public void setBindParams(String thirdAccountId,
                              String thirdToken,
                              String thirdUserId,
                              String thirdNickname,
                              int bindType,
                              String bindExtra,
                              String bindExtraTwo) {
        this.thirdAccountId = thirdAccountId;
        this.thirdToken = thirdToken;
        this.thirdUserId = thirdUserId;
        this.thirdNickname = thirdNickname;
        this.bindType = bindType;
        this.bindExtra = bindExtra;
        this.bindExtraTwo = bindExtraTwo;
        requestThirdBind();
    }

    public final void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    /**
     * Reads the fields set by setBindParams, so it must run after them.
     */
    private void requestThirdBind() {
        final Command command = RequestFactory.createThirdBindCommand(mContext, thirdAccountId, thirdToken, thirdUserId,
                thirdNickname, bindType, bindExtra, bindExtraTwo);
        RequestConfig config = command.getRequestConfig();
        // The state is set on the command's own config before sending.
        config.state = 2;
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ThirdBindEvent event) {
        long reSerial = event.getSerial();
        // Events for another serial or command are logged and ignored; the instance stays
        // registered for its own reply.
        if (!(needProcess(reSerial) && event.getCmd() == 122)) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." +
                    "reSerial:" + reSerial + ",serial:" + mSerials);
            return;
        }
        stopRequest(reSerial);
        unregisterEvent(this);
        if (event.getResult() == 0) {
            // Deleting the rows with the reply's third id before saving leaves one local row for
            // that account, even after a rebind.
            thirdAccountDao.deleteByThirdId(event.thirdAccount.getThirdId());
            thirdAccountDao.updateAccount(event.thirdAccount);
        }
        // Called for every result, before the listener.
        onThirdBindResult(event.getResult());
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected final void onAsyncException(String logId, long reSerial, int result) {
        // A failure carries no account and passes command 122, so the handler accepts it.
        EventBus.getDefault().post(new ThirdBindEvent(122, reSerial, result, null));
    }

    /**
     * 第三方账号绑定结果
     *
     * @param result
     */
    public abstract void onThirdBindResult(int result);
}
