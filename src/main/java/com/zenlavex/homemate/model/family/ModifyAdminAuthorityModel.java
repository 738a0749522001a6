/*
 * Sends a request in which an administrator changes another administrator's module authority, and
 * forwards the reply. modifyAdminAuthority passes the family id, user id and authority value to
 * RequestFactory and starts the async call. onEventMainThread takes replies with code 231, which
 * onAsyncException also uses for failures. It stops the request and calls the subclass, then the
 * listener.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.ModifyAdminAuthroityEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * 管理员修改其他管理员的模块权限
 */
public abstract class ModifyAdminAuthorityModel extends BaseRequest {

    /**
     * 管理员修改其他管理员的模块权限
     *
     * @param mFamilyId     家庭id
     * @param mUserId       管理员userId
     * @param mAuthority  权限值
     */

    public void modifyAdminAuthority(String mFamilyId, String mUserId, int mAuthority) {
        // The authority value goes to RequestFactory unchanged; this class does no range check.
        Command command = RequestFactory.modifyAdminAuthority(mFamilyId, mUserId, mAuthority);
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ModifyAdminAuthroityEvent event) {
        if (needProcess(event.getSerial()) && event.getCmd() == 231) {
            stopRequest(event.getSerial());
            // When isUpdateData returns true the callbacks are skipped.
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                handleModifyAdminAuthorityResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }

        }

    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        // This event type is built from the code, serial and error code directly, with no tag,
        // unlike the BaseEvent wrapping in the other models.
        EventBus.getDefault().post(new ModifyAdminAuthroityEvent(231, serial, errorCode));

    }

    /**
     * 管理员修改其他管理员的模块权限结果处理
     *
     * @param event
     */
    public abstract void handleModifyAdminAuthorityResult(BaseEvent event);

}
