/*
 * Sends a server heartbeat and, when it fails on a mobile connection, follows up with local
 * heartbeats to hubs. startHeartbeat lazily builds one shared HeartbeatRequest and sends a
 * remote-only heartbeat, or reports 319 at once when ReconnectCounter.isOnLocalNetwork is false.
 * The request's callback stops the request and forwards the result to onHeartbeatResult for
 * subclasses. For results other than 0 and 12 on a mobile connection, it also submits
 * sendHeartbeatToDevices to ThreadManager. That method sends a local-only heartbeat to each hub
 * uid from ReconnectCounter, with a separate local config for the MixPad uid.
 */
package com.zenlavex.homemate.model.heartbeat;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.reconnect.ReconnectCounter;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.MixpadUidHelper;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

public class HeartbeatSender {
    private Context context;
    private HeartbeatRequest heartbeatRequest;

    public HeartbeatSender(Context context) {
        this.context = context;
    }

    private void createHeartbeatRequest() {
        if (heartbeatRequest == null) {
            heartbeatRequest = new HeartbeatRequest(context) {
                @Override
                public void onHeartbeatResult(int result) {//云端心跳结束后回调
                    super.onHeartbeatResult(result);
                    stopRequest();
                    DebugLog.getHmDebug().debug("Server callback heartbeat result " + result);
                    HeartbeatSender.this.onHeartbeatResult(result);
                    // Example: result 283 on mobile data triggers device heartbeats, while 0, 12
                    // or the absence of a mobile connection does not.
                    if (result != 12
                            && result != 0
                            && ReconnectCounter.isMobileConnected(HeartbeatSender.this.context)) {
                        ThreadManager
                                .getInstance()
                                .submitTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendHeartbeatToDevices(result);
                                    }
                                });

                    }
                }
            };
        }
    }

    public void startHeartbeat() {
        if (ReconnectCounter.isOnLocalNetwork(context)) {
            DebugLog.getHmDebug().info("Start heartbeat.");
            createHeartbeatRequest();//这里创建的是云端的心跳
            heartbeatRequest.sendHeartbeat(RequestConfig.getOnlyRemoteConfig());
        } else {
            onHeartbeatResult(319);
            DebugLog.getHmDebug().warn("Please check your network.");
        }
    }

    /**
     * @param result 云端心跳结果
     */
    private void sendHeartbeatToDevices(int result) {
        // Reached only from the callback where result is neither 0 nor 12, so on that path the
        // flag passed to getLocalHubUids is false.
        List<String> uids = ReconnectCounter.getLocalHubUids(context, result == 0);
        DebugLog.getCommAlt().debug(uids);
        if (CollectionUtil.isNotEmpty(uids)) {
            RequestConfig requestConfig = RequestConfig.getOnlyLocalConfig();
            String mixPadUid = null;
            // Outside MixPad builds mixPadUid stays null, so non-null uids all get the shared
            // local config.
            if (AppUtils.isMixPadBuild()) {
                mixPadUid = MixpadUidHelper.getMixpadUid();
            }
            for (String uid : uids) {
                if (StringUtil.isEqual(uid, mixPadUid)) {
                    heartbeatRequest.sendHeartbeatTo(uid, RequestConfig.getOnlyLocalConfig(true));
                } else {
                    heartbeatRequest.sendHeartbeatTo(uid, requestConfig);
                }
            }
        }
    }

    public void stopHeartbeat() {
        // Stops the requests of the single shared HeartbeatRequest built by startHeartbeat.
        BaseRequest.stopRequests(heartbeatRequest);
    }

    public void onHeartbeatResult(int result) {
    }
}
