/*
 * Counts down to a deadline on the thread whose Looper was current at construction, calling onTick
 * roughly every countDownInterval and onFinish at the end. start fixes targetTime from
 * elapsedRealtime and posts message 1, and the handler reschedules itself until the deadline
 * passes or cancel sets the flag and removes pending messages. All three synchronize on the timer.
 */
package com.zenlavex.homemate.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class ScanCountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;

    private long targetTime;

    private boolean cancelled = false;

    public ScanCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized ScanCountDownTimer start() {
        this.cancelled = false;
        if (this.millisInFuture <= 0L) {
            // A non-positive duration finishes synchronously inside start, with no tick.
            this.onFinish();
        } else {
            this.targetTime = SystemClock.elapsedRealtime() + this.millisInFuture;
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }

        return this;
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            synchronized (ScanCountDownTimer.this) {
                // The flag stops a message that had already been dequeued when cancel removed the
                // others.
                if (ScanCountDownTimer.this.cancelled) {
                    return;
                }

                long millisLeft = targetTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    ScanCountDownTimer.this.onFinish();
                } else if (millisLeft < countDownInterval) {
                    // With less than one interval left, no tick is sent; a single message is
                    // scheduled for the deadline.
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();

                    ScanCountDownTimer.this.onTick(millisLeft);
                    // 跳过已错过的间隔，直到下一次回调的延时不为负
                    long delay;
                    // Time spent in onTick is subtracted, and whole missed intervals are skipped.
                    // With an interval of 1000 and an onTick of 2500 ms, delay goes -1500, then
                    // -500, then 500.
                    for (delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                         delay < 0L;
                         delay += countDownInterval) ;

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
