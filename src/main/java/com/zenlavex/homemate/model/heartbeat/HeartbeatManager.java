/*
 * Drives periodic heartbeats. start lazily builds a HeartbeatTimer whose ticks send a server
 * heartbeat through the HeartbeatSender while a session is logged in, and tell the listener about
 * each tick either way. The sender is built once in the constructor and forwards each result to
 * resultCallback when one is set. stop cancels pending ticks and stops the sender's requests; a
 * later start reuses the same timer.
 */
package com.zenlavex.homemate.model.heartbeat;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;

public class HeartbeatManager {
    private Context context;
    private HeartbeatSender heartbeatSender;
    private HeartbeatTimer timer;
    private HeartbeatListener listener;
    private HeartbeatResultCallback resultCallback;

    public HeartbeatManager(Context context) {
        this.context = context;
        heartbeatSender = new HeartbeatSender(context) {
            @Override
            public void onHeartbeatResult(int result) {
                super.onHeartbeatResult(result);
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        };
    }

    /**
     * 启动心跳
     *
     * @param hbNow 是否立即执行心跳
     */
    public void start(boolean hbNow) {
        //只在第一次启动时创建Timer对象
        if (timer == null) {
            createTimer();
        }
        DebugLog.getCommAlt().info("Start heartbeat now:" + hbNow);
        // With hbNow false and a tick already pending, schedule changes nothing, so repeated
        // start(false) calls do not reset the three-minute wait.
        timer.schedule(hbNow);
    }

    public void stop() {
        DebugLog.getCommAlt().warn("Stop heartbeat");
        if (timer != null) {
            timer.cancel();
        }
        if (heartbeatSender != null) {
            heartbeatSender.stopHeartbeat();
        }
    }


    private void createTimer() {
        timer = new HeartbeatTimer() {

            @Override
            public void onTick(boolean hbNow) {
                DebugLog.getCommAlt().debug("firstTime:" + hbNow + ",heartbeatTimer:" + timer);
                // Without a logged-in session no heartbeat is sent, but the listener below is
                // still told about the tick.
                if (SessionManager.getInstance(context).checkLogined()) {
                    if (heartbeatSender != null) {
                        heartbeatSender.startHeartbeat();
                    } else {
                        DebugLog.getCommAlt().warn("heartBeatX is null");
                    }
                } else {
                    DebugLog.getCommAlt().warn("User is logout");
                }

                if (listener != null) {
                    listener.onHeartbeat(hbNow);
                }
            }
        };

    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    public interface HeartbeatResultCallback {
        void onResult(int result);
    }
}
