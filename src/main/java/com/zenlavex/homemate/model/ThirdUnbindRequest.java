/*
 * Unbinds a third-party account on the server and, on result 0, deletes the matching local
 * third-party account record. unbindThirdAccount stores the id and sends the command, and the
 * reply is handled on the main thread. Exceptions while sending are posted as a ThirdUnbindEvent
 * so they take the same path. onUnbindResult runs before the generic eventDataListener.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.event.ThirdUnbindEvent;

import de.greenrobot.event.EventBus;

/**
 * 第三方解绑请求。
 */
public abstract class ThirdUnbindRequest extends BaseRequest {
    private static final String TAG = ThirdUnbindRequest.class.getSimpleName();
    /**
     * Read again in the success handler, so a second unbindThirdAccount call before the reply
     * changes which local row is deleted.
     */
    private volatile String thirdId;

    public void unbindThirdAccount(String thirdId) {
        this.thirdId = thirdId;
        requestUnbind();
    }

    /**
     * 关闭
     */
    public final void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    /**
     * 第三方解绑
     */
    private void requestUnbind() {
        Command command = RequestFactory.createThirdUnbind(mContext, thirdId);
        command.getParam().state = 2;

        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ThirdUnbindEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 126) {
            stopRequest(reSerial);
            unregisterEvent(this);
            int result = event.getResult();
            if (result == 0) {
                ThirdAccountDao dao = new ThirdAccountDao();
                dao.deleteByAccountId(thirdId);
            }
            onUnbindResult(result);

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 解绑结果
     *
     * @param result
     */
    public abstract void onUnbindResult(int result);

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        // Carries command code 126, so the handler's command check accepts it like a server reply.
        ThirdUnbindEvent event = new ThirdUnbindEvent(126, serial, result);
        EventBus.getDefault().post(event);
    }

}
