/*
 * Runs onAttempt up to requestConf.totalCount times, then calls onExhausted after the final wait.
 * start runs the first attempt on a socket worker thread and posts a delayed message tagged 1997
 * to a main-thread Handler. Each message carries the attempt counter in arg2, and the handler
 * either finishes or submits the next attempt to a worker, which posts the next message. The
 * cancelled flag is checked before and after each attempt.
 */
package com.zenlavex.homemate.model.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.bo.RequestConf;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * desc: 配合RequestConf进行重试的调度
 */
public abstract class RetryScheduler {
    private RequestConf requestConf;
    private volatile boolean cancelled = false;
    /**
     * Bound to the main Looper, so the waits are timed there while the attempts themselves run on
     * ThreadManager workers.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (RetryScheduler.this) {
                if (!cancelled) {
                    // arg2 is the zero-based index of the attempt that has just run; arg1 holds
                    // the delay but is not read here.
                    final int curCount = msg.arg2;
                    //当前是否已经到达最大值
                    if (isLastAttempt(curCount, requestConf)) {
                        //已处理完，不需要自动调用start
                        onExhausted();
                    } else {
                        ThreadManager.getInstance().submitSocketTask(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    onAttempt();
                                    if (!cancelled) {
                                        int delayTime = nextDelay(curCount, requestConf);
                                        int nextCount = curCount + 1;//下一次调度的计数
                                        // Delays of 1000 ms or less are logged at error level,
                                        // longer ones at debug level.
                                        if (delayTime <= 1000) {
                                            DebugLog.getCommAlt().error("delayTime:" + delayTime + ",curCount:" + nextCount + "\nrequestConf:" + requestConf);
                                        } else {
                                            DebugLog.getCommAlt().debug("delayTime:" + delayTime + ",curCount:" + nextCount + "\nrequestConf:" + requestConf);
                                        }
                                        scheduleNext(delayTime, nextCount);
                                    }
                                }
                            }
                        });

                    }
                }
            }
        }
    };

    public RetryScheduler(RequestConf requestConf) {
        this.requestConf = requestConf;
    }

    /**
     * 每次尝试
     */
    public abstract void onAttempt();

    /**
     * 处理完成
     */
    public abstract void onExhausted();

    /**
     * 取消调度
     */
    public final synchronized void cancel() {
        this.cancelled = true;
        // Removing pending messages ends a wait in progress; the cancelled checks in the handler
        // and the worker cover work already under way.
        handler.removeMessages(1997);
    }

    /**
     * 开始周期性调度
     */
    public final synchronized RetryScheduler start() {
        // Clearing the flag lets a cancelled scheduler be started again from attempt 0.
        cancelled = false;//清除已cancel标志
        // A null config or a totalCount below 1 makes no attempt and does not call onExhausted.
        if (requestConf == null || requestConf.totalCount < 1) {
            DebugLog.getCommAlt().warn("requestConf error." + requestConf);
            return this;
        }
        //在子线程中执行尝试
        ThreadManager.getInstance().submitSocketTask(new Runnable() {
            @Override
            public void run() {
                onAttempt();
                int delayTime = requestConf.intervalTime;
                if (isLastAttempt(0, requestConf)) {
                    //只有一次尝试就用最终等待时间
                    delayTime = requestConf.lastTimeoutTime;
                }
                scheduleNext(delayTime, 0);
            }
        });

        return this;
    }

    /**
     * 发起延时请求
     *
     * @param delayTime 延时时间
     * @param counter   计数器
     */
    private void scheduleNext(int delayTime, int counter) {
        Message message = handler.obtainMessage(1997);
        //延时时间
        message.arg1 = delayTime;
        //尝试计数器
        message.arg2 = counter;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * 是否当前的尝试次数达到最大值
     *
     * @param count        从0开始的尝试次数
     * @param requestConf 配置，含总共尝试次数
     * @return true:是最后一次尝试
     */
    private boolean isLastAttempt(int count, RequestConf requestConf) {
        return count == requestConf.totalCount - 1;
    }

    /**
     * 计算下一次尝试 的延时时间
     *
     * @param lastCount    上一次尝试，从0开始
     * @param requestConf 配置，含总共尝试次数、尝试间隔时间与最后一次尝试等待时间
     * @return 下一次尝试的 延时时间
     */
    private int nextDelay(int lastCount, RequestConf requestConf) {
        // Example with totalCount 3, intervalTime 1000 and lastTimeoutTime 5000: after attempt 0
        // start waits 1000; nextDelay(0) gives 1000 after attempt 1; nextDelay(1) gives 5000 after
        // attempt 2, and the handler then sees counter 2 as last and calls onExhausted. A
        // lastCount at or past totalCount - 1 yields 0.
        int nextDelayTime = 0;
        if (lastCount < requestConf.totalCount - 1) {
            //下一次尝试不是最后一次，采用重试间隔时间
            nextDelayTime = requestConf.intervalTime;
            //下一次尝试是最后一次，采用最终等待时间
            if (isLastAttempt(lastCount + 1, requestConf)) {
                nextDelayTime = requestConf.lastTimeoutTime;
            }
        }
        return nextDelayTime;
    }
}
