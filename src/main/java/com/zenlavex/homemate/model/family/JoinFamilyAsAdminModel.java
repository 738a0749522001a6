/*
 * Sends a request for a user to join a family as administrator and passes the reply to the
 * subclass. joinFamilyAsAdmin stores the family id and starts the async call. onEventMainThread
 * accepts replies with code 232, which onAsyncException also uses for failures. It stops the
 * request and calls the subclass, then the listener.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.JoinFamilyAsAdminEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 加入家庭（管理员）
 */
public abstract class JoinFamilyAsAdminModel extends BaseRequest {

    /**
     * Family id of the most recent joinFamilyAsAdmin call.
     */
    private String familyId;

    /**
     * 加入家庭(管理员)
     */
    public void joinFamilyAsAdmin(String userId, String familyId) {
        Command command = RequestFactory.joinFamilyAsAdmin(userId, familyId);
        this.familyId = familyId;
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(JoinFamilyAsAdminEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 232) {
            stopRequest(event.getSerial());
            // When isUpdateData returns true the callbacks are skipped; otherwise the subclass
            // runs before the listener.
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                handleJoinFamilyAsAdminResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        }
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        EventBus.getDefault().post(new JoinFamilyAsAdminEvent(new BaseEvent(232, serial, tag, errorCode)));

    }

    /**
     * 管理员加入家庭结果处理
     *
     * @param event
     */
    public abstract void handleJoinFamilyAsAdminResult(BaseEvent event);

}
