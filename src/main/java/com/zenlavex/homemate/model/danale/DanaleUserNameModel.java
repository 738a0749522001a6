/*
 * Asks in one batched request which users are bound to a list of device uuids. The shared instance
 * sends the command asynchronously and takes the reply as a DanaleSearchUserNameEvent on the main
 * thread, matching a pending serial and cmd 137. A successful list is only logged here. The
 * listener receives the event either way.
 */
package com.zenlavex.homemate.model.danale;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.danale.DanaleSearchUserNameEvent;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DanaleUserNameModel extends BaseRequest {
    private static DanaleUserNameModel instance;
    public static DanaleUserNameModel getInstance(){
        if (instance==null)
            instance = new DanaleUserNameModel();
        return instance;
    }

    private DanaleUserNameModel() {
    }

    /**
     * 批量查询大乐Uuid绑定的用户列表
     * @param uuids 大乐的Uuid的集合
     */
    public void requestUserNames(List<String> uuids){
        Command command = RequestFactory.createDanaleSearchUserNameCommand(mContext , uuids);
        doRequestAsync(mContext ,this ,command);
    }

    /**
     * 接收到响应
     *
     * @param event
     */
    public final void onEventMainThread(DanaleSearchUserNameEvent event) {
        long serial = event.getSerial();
        // Events with another serial or another cmd are ignored and leave this request pending.
        if (needProcess(serial)
                && event.getCmd() == 137) {

            stopRequest(serial);
            unregisterEvent(this);
            if (event.isSuccess()) {
                DebugLog.getAccountLog().debug(event.getUserNameList());
            }
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    @Override
    protected void onAsyncException(String targetId, long serial, int errorCode) {
        // Failures become an event with cmd 137, the same serial, the error code and no payload,
        // posted so they reach onEventMainThread like a reply.
        EventBus.getDefault().post(new DanaleSearchUserNameEvent(137, serial, errorCode, null));
    }
}
