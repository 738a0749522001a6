/*
 * Sends a family-member change for a user id and member id. On a successful reply it applies the
 * change to FamilyMemberDao before notifying the subclass. modifyMember keeps both ids in fields
 * because the reply is handled later and needs them for the local update. Once a matching reply
 * with code 207 arrives, the object unregisters itself from the bus and stops receiving further
 * events.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.ModifyFamilyMemberEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 修改家庭成员请求.
 */
public abstract class ModifyFamilyMemberRequest extends BaseRequest {
    /**
     * Set by modifyMember and read when the reply arrives; a second call before that reply
     * overwrites them.
     */
    private String userId;
    private String memberId;

    public void modifyMember(String userId, String memberId) {
        this.userId = userId;
        this.memberId = memberId;
        Command command = RequestFactory.modifyFamilyMember(userId, memberId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 处理{@link ModifyFamilyMemberEvent}事件
     *
     * @param event
     */
    public final void onEventMainThread(ModifyFamilyMemberEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 207) {
            return;
        }
        stopRequest(serialId);
        // Unregistering comes before the isUpdateData check, so even a reply that isUpdateData
        // swallows ends event delivery.
        unregisterEvent(this);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }
        // Only a successful result touches the local store; a failed one goes straight to
        // handleResult.
        if (event.isSuccess()) {
            FamilyMemberDao.getInstance().updateNickname(userId, memberId);
        }
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        // The failure event wraps a BaseEvent with the same code, serial, uid and result, so it
        // passes the code check above.
        ModifyFamilyMemberEvent event = new ModifyFamilyMemberEvent(
                new BaseEvent(207, serialId, uid, result),
                null);
        EventBus.getDefault().post(event);
    }


    public abstract void handleResult(BaseEvent event);
}
