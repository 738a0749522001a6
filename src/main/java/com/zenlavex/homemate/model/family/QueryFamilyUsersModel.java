/*
 * Fetches a family's members and mirrors them into the local member table. queryUsers remembers
 * the user and family ids and sends the request. The reply arrives on the main thread as a
 * QueryFamilyUsersEvent with code 179. On success, the stored members of the remembered family are
 * deleted and replaced by the returned list. Then onUsersLoaded, onQueryResult and the listener
 * are called in that order, for failed replies as well.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyUsersEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 查询家庭用户
 */
public abstract class QueryFamilyUsersModel extends BaseRequest {

    private String userId;
    private String familyId;

    /**
     * 查看家庭用户
     *
     * @param userId   用户id
     * @param familyId <p>查询用户id为userId,家庭id为familyId的家庭成员调用该方法</p>
     */
    public void queryUsers(String userId, String familyId) {
        // The ids are kept in fields because the reply handler needs familyId to clear old rows; a
        // second queryUsers before the first reply overwrites them.
        this.userId = userId;
        this.familyId = familyId;
        Command command = RequestFactory.queryFamilyUsers(userId, familyId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 查询家庭用户结果
     *
     * @param event 返回回来的数据对象
     */
    public final void onEventMainThread(QueryFamilyUsersEvent event) {

        long serial = event.getSerial();

        if (!needProcess(serial)) return;

        if (event.getCmd() == 179) {
            stopRequest(serial);
            unregisterEvent(this);
            if (isUpdateData(serial, event.getResult())) {
                return;
            }
            List<FamilyMember> familyUsersList = event.getFamilyUsersList();
            if (event.isSuccess()) {
                // Deleting first replaces the whole member set, so members dropped on the server
                // vanish locally; the delete uses the last requested familyId, not one taken from
                // the event.
                FamilyMemberDao.getInstance().deleteByFamilyId(familyId);
                FamilyMemberDao.getInstance().insertAll(familyUsersList);
            }

            // Also called on failure, with the event's result and whatever list the event holds.
            onUsersLoaded(familyUsersList, event.getResult());
            onQueryResult(event);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    public void onUsersLoaded(List<FamilyMember> familyUsersList, int result) {
    }

    @Override
    protected void onAsyncException(String msg, long serial, int result) {
        EventBus.getDefault().post(new QueryFamilyUsersEvent(
                new BaseEvent(179, serial, result)));
    }

    public void onQueryResult(BaseEvent event) {
    }


}
