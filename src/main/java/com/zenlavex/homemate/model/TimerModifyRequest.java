/*
 * Sends a timer change for one Timing. On the matching reply it saves the timing locally and
 * reports the result through onTimerResult. modifyTimer records the uid, the timing and the
 * command number of the built request. Replies arrive as either ModifyTimerEvent or AddTimerEvent,
 * and both go to onTimerEvent, which accepts only the stored serial and command. On success the
 * saved timing is marked with isPause 1 before it is stored.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.event.AddTimerEvent;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ModifyTimerEvent;

import de.greenrobot.event.EventBus;

/**
 * 定时变更（定时调用）
 */
public abstract class TimerModifyRequest extends BaseRequest {
    private static final String TAG = TimerModifyRequest.class
            .getSimpleName();
    private Context context;
    private String uid;
    private int cmd;
    private Timing timing;

    public TimerModifyRequest(Context context) {
        this.context = context;
    }

    /**
     * 调用变更定时接口
     */
    public void modifyTimer(String uid, String familyId, Timing timing) {
        this.uid = uid;
        Command command;
        // A null timing sends nothing, though the uid is still replaced.
        if (timing != null) {
            this.timing = timing;
            command = RequestFactory.createTimerRequest(context,
                    uid, familyId, timing);
            // cmd decides which reply is accepted. With a null command it stays 0.
            cmd = command != null ? command.getCmd() : 0;
            doRequestAsync(context, this, command);
        }
    }

    public final void onEventMainThread(ModifyTimerEvent event) {
        onTimerEvent(event, timing);
    }

    /**
     * A new timing (cmd 55) is answered as an add; the timing is kept as the server stored it (with
     * its id).
     */
    public final void onEventMainThread(AddTimerEvent event) {
        onTimerEvent(event, event.getTiming() != null ? event.getTiming() : timing);
    }

    private void onTimerEvent(BaseEvent event, Timing timing) {
        long reSerial = event.getSerial();
        // Because cmd is matched as well as serial, only a reply whose command equals the one sent
        // is handled.
        if (needProcess(reSerial) && event.getCmd() == cmd) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                if (event.getResult() == 0 && timing != null) {
                    timing.setIsPause(1);
                    new TimingDao().save(timing);
                }
                onTimerResult(uid, reSerial, event.getResult());
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal."
                    + "reSerial:" + reSerial
                    + ",serial:" + mSerials
            );
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        // Failures are always posted as a ModifyTimerEvent carrying the stored cmd, so they pass
        // the cmd check whichever kind of request was sent. The stored timing is then what
        // onTimerEvent receives.
        EventBus.getDefault().post(new ModifyTimerEvent(cmd, serial, result));
    }

    public abstract void onTimerResult(String uid, long serial, int result);
}
