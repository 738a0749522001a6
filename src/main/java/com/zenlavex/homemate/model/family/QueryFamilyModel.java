/*
 * Requests a user's families with a query type and routes the reply on the main thread. Server
 * replies and local failures from onAsyncException both arrive as a QueryFamilyEvent with command
 * code 201. Each reply goes to one of two subclass hooks depending on the type it carries, and
 * then to the optional listener.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 请求家庭列表
 */
public abstract class QueryFamilyModel extends BaseRequest {

    /**
     * @param userId 用户ID
     * @param type   查询类型
     */
    public void queryFamily(String userId, int type) {
        Command command = RequestFactory.queryFamily(userId, type);
        doRequestAsync(mContext, this, command);
    }

    /**
     * @param event 请求家庭结果
     */
    public final void onEventMainThread(QueryFamilyEvent event) {
        long serial = event.getSerial();
        if (!needProcess(serial)) return;
        if (event.getCmd() == 201) {
            stopRequest(serial);
            if (isUpdateData(serial, event.getResult())) {
                return;
            }
            // Type 1 goes to onSpecifiedFamilyResult, which does nothing unless overridden; any
            // other type goes to the abstract onFamilyResult.
            if (event.getType() == 1) {
                onSpecifiedFamilyResult(event);
            } else {
                onFamilyResult(event);
            }
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    public void onSpecifiedFamilyResult(BaseEvent event) {
    }

    public abstract void onFamilyResult(BaseEvent event);

    @Override
    protected void onAsyncException(String msg, long serial, int result) {
        // The failure event built here carries the serial and result but no message text.
        EventBus.getDefault().post(new QueryFamilyEvent(
                new BaseEvent(201, serial, result)));
    }
}
