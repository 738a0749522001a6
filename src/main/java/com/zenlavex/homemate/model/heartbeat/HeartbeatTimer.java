/*
 * Repeating timer on the main looper: each message with what 1 calls onTick(false) and posts the
 * next one 180000 ms (three minutes) later, so ticks keep coming until cancel removes all
 * callbacks and messages. schedule ticks at once and restarts the wait, starts the wait when none
 * is pending, or leaves a pending tick untouched.
 */
package com.zenlavex.homemate.model.heartbeat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Describe:一个计时器
 *
 */
public abstract class HeartbeatTimer {

    private Handler handler;

    /**
     * 重新安排一个定时器任务
     *
     * @param heartbeatNow 是否立即发送心跳请求
     */
    public void schedule(boolean heartbeatNow) {
        if (handler == null) {
            createHandler();
        }
        if (heartbeatNow) {
            // An immediate tick runs onTick on the caller's thread rather than through the
            // handler.
            onTick(heartbeatNow);
            scheduleNextTick();
        } else if (!hasPendingTick()) {
            DebugLog.getCommAlt().info("Exec heartbeat after 3 mins");
            scheduleNextTick();
        } else {
            DebugLog.getCommAlt().debug("Doing heartbeat...");
        }
    }

    private boolean hasPendingTick() {
        return handler != null && handler.hasMessages(1);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void scheduleNextTick() {
        // Removing first keeps at most one pending tick, so an immediate heartbeat restarts the
        // three-minute count instead of adding a second chain.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 180000L);
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        onTick(false);
                        scheduleNextTick();
                        break;
                }
            }
        };
    }

    public abstract void onTick(boolean heartbeatNow);
}
