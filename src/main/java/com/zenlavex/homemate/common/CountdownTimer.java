/*
 * Counts down whole seconds on the main thread by sending itself one delayed Handler message at a
 * time. start cancels any pending message and schedules the first step. Each handled message
 * subtracts the step it waited, calls onTick and schedules the next step. Above 60 seconds the
 * steps are up to 60 seconds long, so ticks come every second only in the final minute; onFinish
 * fires once the count reaches zero or less.
 */
package com.zenlavex.homemate.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Description:倒计时器
 */
public abstract class CountdownTimer implements Handler.Callback {

    private Handler mHandler;
    private static final int WHAT_COUNTDOWN = 1;

    public CountdownTimer() {
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void start(int secondsInFuture) {
        DebugLog.getDefault().info("Start countdown " + secondsInFuture + " s");
        cancel();
        readyNextCountdown(secondsInFuture);
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract void onFinish();

    public abstract void onTick(long secondsInFuture);

    /**
     * Step length is 1 second; for more than 60 seconds it is the amount that drops the count to
     * 59, capped at 60. For 90 the step is 31, leaving 59; for 200 the steps are 60, 60 and 21,
     * leaving 140, 80 and then 59.
     */
    private void readyNextCountdown(int secondsInFuture) {
        int intervalSecondse = 1;
        if (secondsInFuture > 60) {
            intervalSecondse = secondsInFuture - 60 + 1;
            if (intervalSecondse > 60) {
                intervalSecondse = 60;
            }
            DebugLog.getDefault().debug("超过60s，延时" + intervalSecondse + "秒更新倒计时." +
                    "secondsInFuture:" + secondsInFuture);
        }
        Message msg = mHandler.obtainMessage(WHAT_COUNTDOWN);
        msg.arg1 = secondsInFuture;
        msg.arg2 = intervalSecondse;
        mHandler.sendMessageDelayed(msg, intervalSecondse * 1000L);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_COUNTDOWN:
                int secondsRemaining = msg.arg1 - msg.arg2;
                if (secondsRemaining > 0) {
                    DebugLog.getDefault().debug("倒计时：" + secondsRemaining);
                    onTick(secondsRemaining);
                    readyNextCountdown(secondsRemaining);
                } else {
                    onFinish();
                }
                break;
        }
        return true;
    }
}
