/*
 * Sends a delete-family request through BaseRequest and handles the reply on the main thread.
 * deleteFamily records the family id and starts the async call. The reply, or the failure event
 * that onAsyncException posts, reaches onEventMainThread. That handler stops tracking the serial,
 * unregisters, removes the local family row and asks the home view to refresh on success, and then
 * notifies the subclass and any listener.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.DeleteFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 删除家庭
 *
 */

public abstract class DeleteFamilyModel extends BaseRequest {

    public String familyId;

    /**
     * 调用接口删除家庭
     *
     * @param userId   当前登录账号ID
     * @param familyId 当前要删除的家庭Id
     */
    public void deleteFamily(String userId, String familyId) {
        Command command = RequestFactory.deleteFamily(userId, familyId);
        // Stored so the success branch of onEventMainThread knows which local row to delete; a
        // second call before the reply overwrites it.
        this.familyId = familyId;
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(DeleteFamilyEvent event) {
        // Only replies whose serial needProcess accepts and whose command code is 175 are handled,
        // the same code onAsyncException uses.
        if (needProcess(event.getSerial()) && event.getCmd() == 175) {
            stopRequest(event.getSerial());
            unregisterEvent(this);
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                if (event.isSuccess()) {
                    // Runs before handleDeleteFamilyResult, so the subclass already sees the
                    // family gone from FamilyDao.
                    FamilyDao.getInstance().deleteById(familyId);
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                }
                handleDeleteFamilyResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        }
    }

    public void cancelRequest() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        // Wraps the error code in a 175 event so failures take the same path through
        // onEventMainThread as server replies.
        EventBus.getDefault().post(new DeleteFamilyEvent(new BaseEvent(175, serial, tag, errorCode)));
    }

    /**
     * 删除家庭结果处理
     *
     * @param event
     */
    public abstract void handleDeleteFamilyResult(BaseEvent event);
}
