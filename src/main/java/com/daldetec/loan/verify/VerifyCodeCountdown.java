/*
 * Drives a send-code button countdown. start sets status 2, which makes isIdle false, and
 * schedules a tick that runs once a second. Each tick shows the remaining seconds and keeps the
 * button disabled. When the count reaches zero, the object goes back to idle, re-enables the
 * button, restores its label and resets the count to 60. The Handler is created with the object,
 * so it must be constructed on a thread that has a Looper.
 */
package com.daldetec.loan.verify;

import android.os.Handler;
import android.widget.Button;

/**
 * 发送验证码按钮状态:
 * 0 -- 空闲
 * 2 -- 倒计时
 */
public class VerifyCodeCountdown {
    int totalSeconds = 60;
    int remainingSeconds = 60;

    private int status = 0;

    Handler handler = new Handler();
    Runnable tickTask;

    public VerifyCodeCountdown(final Button button) {
        tickTask = new Runnable() {
            @Override
            public void run() {
                // The first tick shows "60 s". The tick that shows "1 s" takes the count to 0 and
                // resets it, so 60 values are shown.
                button.setText(remainingSeconds + " s");
                remainingSeconds--;
                // The next tick is queued before the zero check, and stop then removes that queued
                // tick when the countdown ends.
                handler.postDelayed(this, 1000);
                if (remainingSeconds == 0) {
                    setStatus(0);
                    button.setEnabled(true);
                    button.setText("发送验证码");
                    remainingSeconds = 60;
                    stop();
                } else {
                    button.setEnabled(false);
                }
            }
        };
    }

    /**
     * 是否为空闲状态
     */
    public Boolean isIdle() {
        return status == 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void start() {
        setStatus(2);
        handler.postDelayed(tickTask, 0);
    }

    /**
     * Only cancels pending ticks. It leaves status and remainingSeconds unchanged, so isIdle stays
     * false after an early stop.
     */
    public void stop() {
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
        }
    }
}
