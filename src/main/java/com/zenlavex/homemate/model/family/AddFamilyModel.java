/*
 * Sends an add-family command asynchronously and handles its reply, which arrives on the main
 * thread as an AddFamilyEvent through EventBus. onAsyncException wraps local failures in an
 * AddFamilyEvent carrying the same command code 173. Both outcomes therefore pass through
 * onEventMainThread. On success, the returned family is tagged with the current user's id and
 * saved, and a home-view refresh is posted. After that, the subclass hook and the optional
 * listener receive the event.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.AddFamilyEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

/**
 * 添加家庭
 */
public abstract class AddFamilyModel extends BaseRequest {


    /**
     * @param userId     用户ID
     * @param familyName 家庭名称
     */
    public void addFamily(String userId, String familyName) {
        Command command = RequestFactory.addFamily(userId, familyName);
        doRequestAsync(mContext, this, command);
    }

    /**
     * @param event 返回添加家庭请求回来的数据
     */
    public final void onEventMainThread(AddFamilyEvent event) {
        // A null event maps to serial 0, which still goes through needProcess before the null
        // check below.
        long serial = (event != null) ? event.getSerial() : 0;
        if (!needProcess(serial)) return;
        if (event != null && event.getCmd() == 173) {
            stopRequest(serial);
            unregisterEvent(this);
            // When isUpdateData reports true, the request has already been stopped and
            // unregistered above, but the local save and both callbacks are skipped.
            if (isUpdateData(serial, event.getResult())) {
                return;
            }
            if (event != null && event.isSuccess()) {
                Family family = event.getFamily();

                if (null != family) {
                    // The locally stored current user id replaces whatever user id the payload
                    // carried, so the saved row belongs to the signed-in user.
                    family.setUserid(UserPrefs.getCurrentUserId(mContext));
                    FamilyDao.getInstance().update(family);
                }

                EventBus.getDefault().post(new HomeViewRefreshEvent(2));
            }
            // Runs for failed replies too, so implementations must check event.isSuccess()
            // themselves.
            onAddFamilyResult(event);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    /**
     * 取消添加家庭过程
     */
    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String msg, long serial, int result) {
        EventBus.getDefault().post(new AddFamilyEvent(
                new BaseEvent(173, serial, msg, result), null));
    }

    public abstract void onAddFamilyResult(BaseEvent event);
}
