/*
 * Answers a family invitation with a status value and passes the server result to the subclass.
 * The reply with command code 178 stops the request, unregisters, calls onFamilyResult and then
 * any EventDataListener. Send failures are posted as the same event with the error code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.FamilyMemberResponseEvent;

import de.greenrobot.event.EventBus;

public abstract class FamilyMemberResponseRequest extends BaseRequest {
    private Context context;

    public FamilyMemberResponseRequest(Context context) {
        this.context = context;
    }

    public void respondFamilyInvite(String uid, int status) {
        Command command = RequestFactory.createFamilyMemberResponseCommand(context, uid, status);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(FamilyMemberResponseEvent event) {
        long reSerial = event.getSerial();
        // Unlike the setting and scene requests, there is no isUpdateData check here: the first
        // matching reply is final.
        if (needProcess(reSerial) && event.getCmd() == 178) {
            stopRequest(reSerial);
            unregisterEvent(this);

            onFamilyResult(reSerial, event.getResult());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }  else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    public abstract void onFamilyResult(long serial, int result);

    @Override
    protected final void onAsyncException(String uid, long mSerial, int error) {
        FamilyMemberResponseEvent event = new FamilyMemberResponseEvent(178,
                mSerial, error);
        EventBus.getDefault().post(event);
    }
}
