/*
 * Changes a timing group's pause state through a server command, then copies the new state into
 * the local timing group table when the server reports success. requestDelete records the
 * requested pause value and sends the command asynchronously. The reply arrives as a
 * DeleteActivateTimingGroupEvent on the main thread, where the stored value is written and the
 * subclass gets the result. Failures raised while sending become the same event type, so both
 * paths end in onDeleteResult.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.TimingGroupDao;
import com.zenlavex.homemate.event.DeleteActivateTimingGroupEvent;

import de.greenrobot.event.EventBus;

/**
 * 定时任务组请求，成功后更新本地定时任务组的暂停状态。
 */
public abstract class ActivateTimingGroupDeleter extends BaseRequest {
    private static final String TAG = ActivateTimingGroupDeleter.class.getSimpleName();
    private Context context;
    /**
     * Pause value from the last requestDelete call, read back in the success handler; one instance
     * should therefore carry one request at a time.
     */
    private int isPause;

    public ActivateTimingGroupDeleter(Context context) {
        this.context = context;
    }

    public void requestDelete(String timingGroupId,int isPause) {
        Command command = RequestFactory.createDeleteTimingGroup(context, timingGroupId,isPause);
        this.isPause=isPause;
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(DeleteActivateTimingGroupEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 136) {
            unregisterEvent(this);
            stopRequest(reSerial);
            if (event.getResult() == 0) {
                TimingGroupDao timingGroupDao = new TimingGroupDao();
                TimingGroup timingGroup=timingGroupDao.getTimingGroupById(event.getTimingGroupId());
                if (timingGroup != null) {
                    timingGroup.setIsPause(isPause);
                    timingGroupDao.save(timingGroup);
                }
            }
            onDeleteResult(reSerial, event.getResult(),event.getTimingGroupId());

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        // Carries a null group id, so onDeleteResult receives null for failures raised here.
        DeleteActivateTimingGroupEvent event = new DeleteActivateTimingGroupEvent(136, serial, result, null);
        EventBus.getDefault().post(event);
    }

    public abstract void onDeleteResult(long serial, int result,String timingGroupId);
}
