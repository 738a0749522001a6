/*
 * Counts down whole seconds on a java.util.Timer and calls the listener once the count reaches
 * zero. start stops any running countdown, builds a fresh timer and task, and schedules the task
 * with no delay and a one-second period. Because the first tick runs at once, start(3) ticks to 2,
 * 1 and 0 and fires after about two seconds. The callback runs on the timer's own thread.
 */
package com.zenlavex.homemate.device.danale;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：简单的倒计时设置，回调通知超时
 */
public class TimeoutCountdown {
    private Timer timer;
    private int remainingSeconds;
    private TimeoutListener listener;
    private boolean started = false;
    private TimerTask timerTask;

    public TimeoutCountdown(TimeoutListener listener) {
        this.listener = listener;
    }

    public void start(int totalSeconds) {
        this.remainingSeconds = totalSeconds;
        stop();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // started turns true only on the first tick, so isStarted returns false
                    // between start and that tick.
                    started = true;
                    remainingSeconds--;
                    DebugLog.getDefault().info("超时倒计时: " + remainingSeconds);
                    // A start value of 0 or less fires on the very first tick.
                    if (remainingSeconds <= 0) {
                        stop();
                        notifyTimeout();
                    }
                }
            };
        }
        if (timer != null && timerTask != null && !started) {
            //每次倒计时1秒
            timer.schedule(timerTask, 0, 1000);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        started = false;
    }

    private void notifyTimeout() {
        listener.timerTimeOut();
    }

    public boolean isStarted() {
        return started;
    }

    public interface TimeoutListener {
        void timerTimeOut();
    }
}
