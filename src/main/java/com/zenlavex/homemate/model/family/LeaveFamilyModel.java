/*
 * Sends a leave-family request and cleans up locally on success. leaveFamily stores the family id
 * and starts the async call. onEventMainThread accepts code 203 replies, including the failure
 * event posted by onAsyncException. It stops the request, unregisters, deletes the family row and
 * posts a home refresh when the reply succeeds, and then notifies the subclass and listener.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.LeaveFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 离开家庭
 */
public abstract class LeaveFamilyModel extends BaseRequest {

    /**
     * Read by the success branch to pick the local row to delete; a later call before the reply
     * replaces it.
     */
    private String familyId;

    /**
     * 离开家庭
     *
     * @param userId
     * @param familyId
     */
    public void leaveFamily(String userId, String familyId) {
        Command command = RequestFactory.leaveFamily(userId, familyId);
        this.familyId = familyId;
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(LeaveFamilyEvent event) {
        // Both the serial check and code 203 must match, so replies meant for other requests are
        // ignored.
        if (needProcess(event.getSerial()) && event.getCmd() == 203) {
            stopRequest(event.getSerial());
            unregisterEvent(this);
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                if (event.isSuccess()) {
                    // Done before handleLeaveFamilyResult, so the subclass sees the family already
                    // removed from FamilyDao.
                    FamilyDao.getInstance().deleteById(familyId);
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                }
                handleLeaveFamilyResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }

        }

    }

    /**
     * Stops every request this model tracks and unregisters, so a reply arriving later is not
     * delivered here.
     */
    public void cancelRequest() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        EventBus.getDefault().post(new LeaveFamilyEvent(new BaseEvent(203, serial, tag, errorCode)));

    }

    /**
     * 离开家庭结果处理
     *
     * @param event
     */
    public abstract void handleLeaveFamilyResult(BaseEvent event);

}
