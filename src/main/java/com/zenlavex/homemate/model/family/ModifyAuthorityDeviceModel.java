/*
 * Sends a request that changes which devices an authorized id may use in a family, and reports the
 * outcome. modifyAuthorityDevice passes the family id, the id and the device authority list to
 * RequestFactory and starts the async call. Replies with code 237, or the failure event from
 * onAsyncException, stop the request and reach the subclass, then the listener. cancelRequest
 * stops tracking and unregisters without waiting.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.authority.DeviceAuthority;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityDeviceEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 修改设备权限
 */
public abstract class ModifyAuthorityDeviceModel extends BaseRequest {

    /**
     * 修改设备权限接口
     *
     * @param mFamilyId     家庭id
     * @param mUuid       授权id
     * @param deviceAuthories
     */

    public void modifyAuthorityDevice(String mFamilyId, String mUuid, List<DeviceAuthority> deviceAuthories) {
        // The list is handed to RequestFactory as given; how null or empty lists are encoded is up
        // to the factory.
        Command command = RequestFactory.modifyAuthorityDevice(mFamilyId, mUuid, deviceAuthories);
        this.doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ModifyAuthroityDeviceEvent event) {
        // Only a matching serial together with code 237 gets past this check.
        if (needProcess(event.getSerial()) && event.getCmd() == 237) {
            stopRequest(event.getSerial());
            if (!isUpdateData(event.getSerial(), event.getResult())) {
                handleModifyAuthorityDeviceResult(event);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }

        }

    }

    /**
     * Stops the tracked request and unregisters, so a reply arriving afterwards is not delivered
     * here.
     */
    public void cancelRequest() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String tag, long serial, int errorCode) {
        // Built from the code, serial and error code directly, so failures reach onEventMainThread
        // under code 237 like a normal reply.
        EventBus.getDefault().post(new ModifyAuthroityDeviceEvent(237, serial, errorCode));

    }

    /**
     * 修改设备权限结果反馈
     *
     * @param event
     */
    public abstract void handleModifyAuthorityDeviceResult(BaseEvent event);

}
