/*
 * Sends a timer activate or pause command and, when the device confirms it, writes the new pause
 * flag into the locally stored Timing row before notifying the subclass and any listener.
 * activateTimer keeps uid, timerId, pause and the command code in fields because the reply handler
 * needs them to match the event and update the database. Replies and local failures both arrive as
 * ActivateTimerEvent on the main thread, since onAsyncException posts one carrying the same
 * command code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.event.ActivateTimerEvent;

import de.greenrobot.event.EventBus;

/**
 * 激活定时器/情,联接口
 *
 */
public abstract class ActivateTimerRequest extends BaseRequest {
    private static final String logTag = ActivateTimerRequest.class.getSimpleName();
    private Context context;
    private String uid;
    private String timerId;
    private int pause;
    private int command;

    public ActivateTimerRequest(Context context) {
        this.context = context;
    }

    public void activateTimer(String uid, String userName, int activateType, String timerId, int pause) {
        this.uid = uid;
        this.timerId = timerId;
        this.pause = pause;
        Command command = RequestFactory.createActivateTimerCommand(context, uid, userName, activateType, timerId, pause);
        // A null command leaves the code at 0, and the reply handler then accepts only events
        // whose cmd is 0.
        this.command = command != null ? command.getCmd() : 0;
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(ActivateTimerEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == command) {
            // Unregistering before anything else makes the handler act on one matching reply only.
            unregisterEvent(this);
            // If isUpdateData returns true for this serial and result, handling stops here, so
            // stopRequest, the local update and both callbacks are skipped.
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }
            stopRequest(reSerial);
            if (event.getResult() == 0) {
                TimingDao timingDao = new TimingDao();
                Timing timing = timingDao.getTiming(uid, timerId);
                // A timer with no local row is left alone; the callbacks still fire.
                if (timing != null) {
                    timing.setIsPause(pause);
                    timingDao.updateTiming(timing);
                }
            }
            onActivateTimerResult(uid, reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 激活定时器的结果
     *
     * @param uid
     * @param serial
     * @param result
     */
    public abstract void onActivateTimerResult(String uid, long serial, int result);

    @Override
    protected final void onAsyncException(String uid, long reSerial, int result) {
        // A result of 322 is reported to the handler as 293.
        if (result == 322) {
            result = 293;
        }
        // Posting with the stored command code lets the failure pass the cmd check in
        // onEventMainThread and reach the same callbacks as a device reply.
        EventBus.getDefault().post(new ActivateTimerEvent(command, reSerial, result));
    }
}
