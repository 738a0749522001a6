/*
 * Adds or modifies a timing group together with its timings. When the reply with command 134 and a
 * matching serial arrives, it saves the group and timings returned in the event and calls
 * onGroupResult. A failed send is posted as an AddModifyTimingGroupEvent with a null group and
 * null timings so that it reaches the same handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.dao.TimingGroupDao;
import com.zenlavex.homemate.event.AddModifyTimingGroupEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class TimingGroupRequest extends BaseRequest {
    private static final String TAG = TimingGroupRequest.class.getSimpleName();
    private Context context;

    public TimingGroupRequest(Context context) {
        this.context = context;
    }

    public void addModifyTimingGroup(TimingGroup timingGroup, List<Timing> timings) {
        Command command = RequestFactory.createTimingGroupRequest(context, timingGroup, timings);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(AddModifyTimingGroupEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 134) {
            unregisterEvent(this);
            // Unlike the other requests here, there is no isUpdateData check, so a matching reply
            // always stops the request and reaches the hooks.
            stopRequest(reSerial);
            if (event.getResult() == 0) {
                // What is stored comes from the reply, not from the arguments passed to
                // addModifyTimingGroup.
                new TimingGroupDao().save(event.getTimingGroup());
                new TimingDao().saveAll(event.getTimings(), new String[0]);
            }
            onGroupResult(reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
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
        EventBus.getDefault().post(new AddModifyTimingGroupEvent(134, serial, result, null, null));
    }

    public abstract void onGroupResult(long serial, int result);
}
