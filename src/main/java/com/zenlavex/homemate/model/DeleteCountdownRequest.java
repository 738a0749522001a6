/*
 * Asks the server to delete a countdown and mirrors a successful deletion in the local
 * CountdownDao. The reply comes back through EventBus to onEventMainThread, which normalises the
 * result and then calls the subclass's onDeleteCountdownResult followed by eventDataListener.
 * Async failures are posted as synthetic events on the same EventBus path.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.CountdownDao;
import com.zenlavex.homemate.event.DeleteCountdownEvent;

import de.greenrobot.event.EventBus;

/**
 * 删除倒计时
 */
public abstract class DeleteCountdownRequest extends BaseRequest {

    private static final String TAG = DeleteCountdownRequest.class
            .getSimpleName();

    private Context context;
    private String uid;
    private String deviceId;
    private String countdownId;

    public DeleteCountdownRequest(Context context) {
        this.context = context;
    }

    /**
     * uid and countdownId are kept for the local cleanup on success; deviceId is kept for the
     * request.
     */
    public void deleteCountdown(String uid, String countdownId, String deviceId) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.countdownId = countdownId;
        Command command = RequestFactory.deleteCountdown(context, uid, countdownId, deviceId);
        doRequestAsync(context, this, command);
    }

    /**
     * Unregistering means EventBus no longer delivers a late reply to onEventMainThread, so no
     * local row is deleted after a cancel.
     */
    public void cancelDelete() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(DeleteCountdownEvent event) {
        long reSerial = event.getSerial();
        // Both the serial check and command 111 must match, and the handler unregisters before any
        // other step.
        if (needProcess(reSerial) && event.getCmd() == 111) {
            unregisterEvent(this);
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }
            stopRequest(reSerial);
            // Results 0 and 38 both count as success: the event is rewritten to 0, so both
            // callbacks see 0, and the local row for the stored uid and countdownId is removed.
            // For example, 38 is reported as 0, while 5 passes through unchanged and no row is
            // deleted.
            if (event.getResult() == 0 || event.getResult() == 38) {
                event.setResult(0);
                CountdownDao dao = new CountdownDao();
                dao.deleteByUidAndCountdownId(uid, countdownId);
            }
            onDeleteCountdownResult(uid, reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // 错误码322时转为357
        if (errorCode == 322) {
            errorCode = 357;
        }
        // Posting through EventBus lets the failure follow the same onEventMainThread checks as a
        // real reply.
        EventBus.getDefault().post(new DeleteCountdownEvent(111, serial, errorCode));
    }

    /**
     * Receives the normalised result, so 38 arrives here as 0.
     */
    public abstract void onDeleteCountdownResult(String uid, long serial, int result);

}
