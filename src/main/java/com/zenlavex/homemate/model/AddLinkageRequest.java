/*
 * Sends an add-linkage command built from the name, condition relation, conditions and outputs,
 * then waits for the AddLinkageEvent with the request's serial. A failure while sending is posted
 * as an AddLinkageEvent with the error code, so success and failure both end in onEventMainThread.
 * That handler packs the reply's output and condition maps, linkage and exit list into a
 * LinkageBindResult for onAddLinkageResult, then tells eventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.AddLinkageEvent;
import com.zenlavex.homemate.model.bind.scene.LinkageBindResult;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Adds a linkage (cmd 164) with its conditions and outputs; the reply's linkage and lists come back
 * through {@link #onAddLinkageResult}.
 */
public abstract class AddLinkageRequest extends BaseRequest {
    private Context context;

    public AddLinkageRequest(Context context) {
        this.context = context;
    }

    public void sendAddLinkage(String uid, String userName, String familyId, String linkageName, String conditionRelation,
                               List<LinkageCondition> conditions, List<LinkageOutput> outputs) {
        Command command = RequestFactory.createAddLinkageCommand(context, uid, userName, familyId, linkageName,
                conditionRelation, conditions, outputs);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(AddLinkageEvent event) {
        long serial = event.getSerial();
        // A reply with another serial is logged and ignored, and this request stays registered.
        if (!needProcess(serial)) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + serial + ",serial:" + mSerials);
            return;
        }
        unregisterEvent(this);
        // When isUpdateData claims the reply, the handler returns after unregistering but before
        // stopRequest and the callbacks.
        if (isUpdateData(serial, event.getResult())) {
            return;
        }
        stopRequest(serial);
        LinkageBindResult result = new LinkageBindResult(event.getLinkageOutputMap(), event.getLinkageConditionMap(), null);
        result.setLinkage(event.getLinkage());
        result.setExitList(event.getExitList());
        onAddLinkageResult(event.getUid(), event.getResult(), result);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Cmd 164 is the add-linkage command, so the posted failure goes through the same handler
        // as a server reply.
        EventBus.getDefault().post(new AddLinkageEvent(164, serial, errorCode, uid));
    }

    public abstract void onAddLinkageResult(String uid, int result, LinkageBindResult bindResult);
}
