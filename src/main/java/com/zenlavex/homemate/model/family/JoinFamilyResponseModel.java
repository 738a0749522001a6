/*
 * Answers a pending join-family request and relays the outcome. respondJoinFamily sends the uid
 * with the admit flag and starts the async call. Replies with code 227, or the failure event from
 * onAsyncException, stop the request and unregister this model. On success a
 * HomeViewRefreshEvent(2) is posted, and then the subclass and listener are notified.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.JoinFamilyResponseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 家庭成员对于加入家庭响应
 */
public abstract class JoinFamilyResponseModel extends BaseRequest {

    /**
     * Uid of the most recent respondJoinFamily call.
     */
    private String uid;

    /**
     * 响应加入家庭请求
     *
     * @param isAdmit 是否同意
     */
    public void respondJoinFamily(String uid, int isAdmit) {
        // isAdmit is passed to RequestFactory as given, without any check in this class.
        Command command = RequestFactory.respondJoinFamily(uid, isAdmit);
        this.uid = uid;
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(JoinFamilyResponseEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 227) {
            stopRequest(event.getSerial());
            // Unregistering here means later 227 events no longer reach this instance.
            unregisterEvent(this);
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                if (event.isSuccess()) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                }
                handleJoinFamilyResponseResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }

        }

    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        EventBus.getDefault().post(new JoinFamilyResponseEvent(new BaseEvent(227, serial, tag, errorCode)));

    }

    /**
     * 加入家庭响应结果处理
     *
     * @param event
     */
    public abstract void handleJoinFamilyResponseResult(BaseEvent event);

}
