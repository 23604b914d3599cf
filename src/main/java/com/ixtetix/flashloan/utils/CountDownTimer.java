/*
 * Abstract countdown driven by a Handler that is bound to the thread that constructs the timer.
 * start records finishTime against elapsedRealtime and posts message 1. Each handled message works
 * out the time left and then either calls onTick and schedules the next interval, or calls
 * onFinish once time is up. cancel removes pending messages and sets cancelled, which also stops a
 * tick already in progress from rescheduling.
 */
package com.ixtetix.flashloan.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时工具类
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private long finishTime;
    private boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        timerHandler.removeMessages(1);
        cancelled = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        // A zero or negative duration calls onFinish at once, on the caller's thread, with no
        // tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            Message m = timerHandler.obtainMessage(1);
            timerHandler.sendMessage(m);
            cancelled = false;
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // When less than one interval remains, no tick is sent. The message is timed
                    // to land at finishTime, and handling it fires onFinish.
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // The delay subtracts the time onTick took. With an interval of 1000 and an
                    // onTick that takes 1300 ms, the delay is -300; the loop raises it to 700, so
                    // the missed tick is skipped.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countDownInterval;
                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };
}
