/*
 * Sends a request to remove one family-user row and processes the reply on the main thread.
 * Replies with code 202, including the failure event posted by onAsyncException, stop the request
 * and unregister this model. When the result is 0, the matching member row is deleted locally
 * before the subclass and listener are told.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.DeleteFamilyUserEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 删除家庭用户
 */
public abstract class DeleteFamilyUserModel extends BaseRequest {


    /**
     * 删除家庭用户
     *
     * @param familyUserId 家庭用户表中的一行数据的Id
     */
    public void deleteFamilyUser(String familyUserId) {
        Command command = RequestFactory.deleteFamilyUser(familyUserId);
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(DeleteFamilyUserEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 202) {
            stopRequest(event.getSerial());
            unregisterEvent(this);
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                if (event.getResult() == 0) {
                    // The id is read from the reply event, since the model keeps no copy of the
                    // argument passed to deleteFamilyUser.
                    FamilyMemberDao.getInstance().deleteByFamilyUserId(event.getFamilyUserId());
                }
                handleDeleteFamilyUserResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        }
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        // Null is passed as the family-user id because none is stored; the event still flows
        // through onEventMainThread under code 202.
        EventBus.getDefault().post(new DeleteFamilyUserEvent(new BaseEvent(202, serial, tag, errorCode), null));
    }

    /**
     * 删除家庭用户结果处理
     *
     * @param event
     */
    public abstract void handleDeleteFamilyUserResult(BaseEvent event);
}
