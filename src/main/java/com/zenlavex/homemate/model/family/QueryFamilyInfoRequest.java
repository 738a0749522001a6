/*
 * Requests information for one family id and passes the matching reply to handleResult and
 * eventDataListener, without touching local storage. Replies are accepted only with a serial this
 * request is waiting for and command code 241, and isUpdateData may end handling early. A send
 * failure becomes a QueryFamilyInfoEvent with the same code and follows the same route. cancel
 * stops outstanding requests and unregisters, after which replies are ignored.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyInfoEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 查询家庭信息.
 *
 */
public abstract class QueryFamilyInfoRequest extends BaseRequest {

    public void queryFamilyInfo(String familyId) {
        Command command = RequestFactory.queryFamilyInfo(familyId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 处理{@link QueryFamilyInfoEvent}事件
     *
     * @param event
     */
    public final void onEventMainThread(QueryFamilyInfoEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 241) {
            return;
        }
        stopRequest(serialId);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * Use cancel when the caller goes away, so a late reply does not reach handleResult.
     */
    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        // Carries the uid along with code, serial and result, so the failure passes the same
        // filter as a real reply.
        QueryFamilyInfoEvent event = new QueryFamilyInfoEvent(new BaseEvent(241, serialId, uid, result));
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
