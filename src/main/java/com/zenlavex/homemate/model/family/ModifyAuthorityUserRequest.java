/*
 * Sends a change to one user's authorities, given as a range and a list of ObjAuthority entries,
 * and returns the reply to the subclass. The reply arrives through EventBus on the main thread.
 * Only events with a serial this request is waiting for and command code 260 are accepted. A send
 * failure is turned into an event with the same code and posted to the bus, so it reaches
 * handleResult through the same checks.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.authority.ObjAuthority;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityUserEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 修改用户权限.
 *
 */
public abstract class ModifyAuthorityUserRequest extends BaseRequest {

    /**
     * 修改用户授权.
     *
     * @param uid
     * @param userId
     * @param authorityRange
     * @param authorityList
     */
    public void modifyAuthorityUser(String uid, String userId, int authorityRange, List<ObjAuthority> authorityList) {
        Command command = RequestFactory.modifyAuthorityUser(uid, userId, authorityRange, authorityList);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 处理{@link ModifyAuthroityUserEvent}事件
     *
     * @param event
     */
    public final void onEventMainThread(ModifyAuthroityUserEvent event) {
        long serialId = event.getSerial();
        // Events for other requests share the bus, and these two checks limit this object to its
        // own replies.
        if (!needProcess(serialId) || event.getCmd() != 260) {
            return;
        }
        stopRequest(serialId);
        // When isUpdateData returns true, handling ends here and neither handleResult nor the
        // listener is called.
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * After cancel the object no longer receives events, so a reply still in flight is dropped.
     */
    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        // Carries only the code, serial and failure result, enough to pass the checks in
        // onEventMainThread.
        ModifyAuthroityUserEvent event = new ModifyAuthroityUserEvent(260, serialId, result);
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
