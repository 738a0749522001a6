/*
 * Queries the scene authorities of one family and delivers the reply to the subclass without
 * storing anything locally. Replies must carry a serial this request is waiting for and command
 * code 259. Once accepted, the serial stops being tracked, isUpdateData may end handling, and
 * otherwise handleResult runs before the optional eventDataListener. onAsyncException posts a
 * failure event with code 259, so a failed send reaches handleResult through the same checks.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilySceneAuthroityEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 查询某个家庭的所有场景权限信息.
 *
 */
public abstract class QueryFamilySceneAuthorityRequest extends BaseRequest {

    /**
     * 查询某个家庭的场景权限.
     *
     * @param familyId
     * @param uid
     */
    public void querySceneAuthority(String familyId, String uid) {
        // The argument order here is familyId then uid, the reverse of the room authority query.
        Command command = RequestFactory.querySceneAuthority(familyId, uid);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 处理{@link QueryFamilySceneAuthroityEvent}事件
     *
     * @param event
     */
    public final void onEventMainThread(QueryFamilySceneAuthroityEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 259) {
            return;
        }
        stopRequest(serialId);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }
        // The subclass is notified before the listener, so anything handleResult changes is
        // already done when the listener runs.
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        QueryFamilySceneAuthroityEvent event = new QueryFamilySceneAuthroityEvent(new BaseEvent(259, serialId, result));
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
