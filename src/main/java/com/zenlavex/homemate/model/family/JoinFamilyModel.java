/*
 * Sends a join-family request for a non-admin user and handles the reply on the main thread.
 * joinFamily stores the family id and starts the async call. Replies with code 226, including the
 * failure event from onAsyncException, stop the request. On success a HomeViewRefreshEvent(2) is
 * posted before the subclass and listener are notified.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.JoinFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 加入家庭（非管理员发起）
 */
public abstract class JoinFamilyModel extends BaseRequest {

    /**
     * Family id of the most recent joinFamily call.
     */
    private String familyId;

    /**
     * 加入家庭(非管理员)
     */
    public void joinFamily(String userId, String familyId) {
        Command command = RequestFactory.joinFamily(userId, familyId);
        this.familyId = familyId;
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(JoinFamilyEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 226) {
            stopRequest(event.getSerial());
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                // The refresh is posted first and the subclass callback runs after it, so both
                // happen only for a successful reply that isUpdateData did not claim.
                if (event.isSuccess()) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                }
                handleJoinFamilyResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }

        }

    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        EventBus.getDefault().post(new JoinFamilyEvent(new BaseEvent(226, serial, tag, errorCode)));

    }

    /**
     * 加入家庭结果处理
     *
     * @param event
     */
    public abstract void handleJoinFamilyResult(BaseEvent event);

}
