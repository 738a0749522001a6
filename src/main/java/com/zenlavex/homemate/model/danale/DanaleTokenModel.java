/*
 * Fetches an access token through one shared instance. requestAccessToken builds the command from
 * uid and FamilyId and sends it asynchronously. The reply, or a send failure turned into the same
 * event type, arrives as a DanaleGetTokenEvent on the main thread. Only events with a pending
 * serial and cmd 148 are handled. On success the token is stored under the family that is current
 * when the reply arrives, not under the FamilyId that was passed in.
 */
package com.zenlavex.homemate.model.danale;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.camera.danale.DanaleSharePreference;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;

import de.greenrobot.event.EventBus;

/**
 * 描述：大乐access token请求类
 */
public class DanaleTokenModel extends BaseRequest {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static DanaleTokenModel instance;

    private DanaleTokenModel() {
    }

    public static DanaleTokenModel getInstance() {
        if (instance == null) {
            instance = new DanaleTokenModel();
        }
        return instance;
    }

    /**
     * 请求获取大乐的access token。
     */
    public void requestAccessToken(String uid, String FamilyId) {
        Command command = RequestFactory.createDanaleGetTokenCommand(mContext, uid, FamilyId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 接收到响应，成功时按当前家庭保存access token
     *
     * @param event
     */
    public final void onEventMainThread(DanaleGetTokenEvent event) {
        long serial = event.getSerial();
        if (needProcess(serial)
                && event.getCmd() == 148) {

            // The request is ended and the subscription dropped before the result is used, whether
            // it succeeded or not.
            stopRequest(serial);
            unregisterEvent(this);
            if (event.isSuccess()) {
                DebugLog.getTokenLog().debug("danale access token received");
                DanaleGetTokenBean tokenBean = event.getDanaleGetTokenBean();
                // The family is read at reply time, so a family switch made while waiting sends
                // the token to the new family.
                String familyId = FamilyManager.getCurrentFamilyId();
                DanaleSharePreference.setDanaleAccessTokenByFamilyId(mContext, tokenBean, familyId);
            }
            // The listener is told of failures as well, with isSuccess false and no token saved.
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }
    }

    @Override
    protected void onAsyncException(String targetId, long serial, int errorCode) {
        // A send failure is posted as an event with cmd 148, the same serial, errorCode and no
        // payload, so onEventMainThread handles it like a reply.
        EventBus.getDefault().post(new DanaleGetTokenEvent(148, serial, errorCode, null));
    }
}
