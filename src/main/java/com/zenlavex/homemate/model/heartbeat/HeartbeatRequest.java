/*
 * Sends heartbeat commands and routes their replies. sendHeartbeat sends a general heartbeat and
 * sendHeartbeatTo one aimed at a given uid; each either sets a default state on the command's own
 * config or merges in the caller's config. Replies come back as HeartbeatEvent to
 * onEventMainThread, which accepts only serials this request is waiting on with command 32. It
 * calls onHeartbeatResultForUid for controllable-model uids, or otherwise records the success time
 * and calls onHeartbeatResult. An async exception is reposted as a HeartbeatEvent with result 283,
 * so it takes the same path.
 */
package com.zenlavex.homemate.model.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.event.HeartbeatEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

/**
 * Describe:发送心跳包
 *
 */
public class HeartbeatRequest extends BaseRequest {

    private Context context;
    private String userId;

    public HeartbeatRequest(Context context) {
        this.context = context;
        // Read once at construction from the last login user name, then passed with every uid
        // heartbeat.
        userId = UserPrefs.getLastLoginUserName(context);
    }

    public void sendHeartbeatTo(String uid, RequestConfig requestConfig) {
        DebugLog.getCommAlt().debugCaller();
        Command command = RequestFactory.createHeartbeatCommand(context, uid, userId);
        RequestConfig reqConfig = command.getRequestConfig();
        // With no caller config, the command keeps its own config with state 1 (state 2 in
        // sendHeartbeat). Otherwise the merged config replaces it.
        if (requestConfig == null) {
            reqConfig.state = 1;
        } else {
            reqConfig = RequestConfig.compatRequestConfig(reqConfig, requestConfig);
            command.setRequestConfig(reqConfig);
        }
        doRequestAsync(context, this, command);
    }

    public void sendHeartbeat(RequestConfig requestConfig) {
        Command command = RequestFactory.createHeartbeatCommand(context);
        RequestConfig reqConfig = command.getRequestConfig();
        if (requestConfig == null) {
            reqConfig.state = 2;
        } else {
            reqConfig = RequestConfig.compatRequestConfig(reqConfig, requestConfig);
            command.setRequestConfig(reqConfig);
        }
        doRequestAsync(context, this, command);
    }

    public void cancelHeartbeat() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(HeartbeatEvent event) {
        long serial = event.getSerial();
        int result = event.getResult();
        // needProcess filters out events for serials this request is not waiting on, and a
        // matching serial is stopped before dispatch.
        if (needProcess(serial) && event.getCmd() == 32) {
            stopRequest(serial);
            String uid = event.getUid();
            if (!TextUtils.isEmpty(uid) && DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                onHeartbeatResultForUid(result, uid);
            } else {
                if (event.isSuccess()) {
                    // Only a successful general heartbeat updates HeartbeatTimeStore, keyed by the
                    // current user id. Uid heartbeats to controllable models never do.
                    HeartbeatTimeStore.saveHeartbeatTime(UserPrefs.getCurrentUserId(mContext));
                }
                onHeartbeatResult(result);
            }
        } else {
            DebugLog.getComm().error("Serial not equal.reSerial:" + serial + ",this:" + this);
        }
    }

    /**
     * Uid心跳回调
     *
     * @param result
     * @param uid
     */
    public void onHeartbeatResultForUid(int result, String uid) {
    }

    /**
     * 不带Uid心跳回调
     *
     * @param result 心跳结果，0成功，其他失败
     */
    public void onHeartbeatResult(int result) {
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Posts to the default EventBus so onEventMainThread handles the failure like a reply,
        // with the same serial and uid so needProcess can match it.
        EventBus.getDefault().post(
                new HeartbeatEvent(32, serial, 283, uid));
    }

}
