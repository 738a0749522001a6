/*
 * Queries the families the given user administers and hands the reply to onAdminFamilyResult and
 * an optional listener on the main thread. Server replies and local failures both arrive as a
 * QueryAdminFamilyEvent with command code 240; the failures are posted by onAsyncException.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryAdminFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 查询当前用户作为管理员的家庭
 */
public abstract class QueryAdminFamilyModel extends BaseRequest {

    /**
     * 查看当前用户作为管理员的家庭
     *
     * @param userId 用户id
     */
    public void queryAdminFamily(String userId) {
        //用户id为userId的用户调用该方法
        Command command = RequestFactory.queryAdminFamily(userId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 查看当前用户作为管理员的家庭返回结果事件
     *
     * @param event 查看当前用户作为管理员的家庭返回结果
     */
    public final void onEventMainThread(QueryAdminFamilyEvent event) {
        long serial = event.getSerial();

        if (!needProcess(serial)) return;

        // Only code 240 is handled, the same code onAsyncException builds, so local failures take
        // the same path as server replies.
        if (event.getCmd() == 240) {
            stopRequest(serial);
            // When isUpdateData reports true, the request has already been stopped but neither the
            // subclass hook nor the listener runs.
            if (isUpdateData(serial, event.getResult())) {
                return;
            }
            onAdminFamilyResult(event);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    @Override
    protected void onAsyncException(String msg, long serial, int result) {
        EventBus.getDefault().post(new QueryAdminFamilyEvent(
                new BaseEvent(240, serial, msg, result)));
    }

    public abstract void onAdminFamilyResult(BaseEvent event);
}
