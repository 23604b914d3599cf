/*
 * Drives a verification-code countdown by passing the base timer's callbacks to a Handler. Each
 * tick posts what 1001 with the whole seconds left, and finishing posts FINISH_WHAT (1002) with
 * the text "获取验证码".
 */
package com.ixtetix.flashloan.utils;

import android.os.Handler;

/**
 * 获取验证码倒计时
 */
public class CodeTimer extends CountDownTimer {

    public static int TOTAL_SECONDS = 60;
    public static int FINISH_WHAT = 1000 + 2;
    /**
     * The field is static, so every CodeTimer instance posts to the Handler passed to the most
     * recently constructed one.
     */
    private static Handler handler;

    public CodeTimer(long totalSeconods, long millisInFuture, Handler handler) {
        super(totalSeconods, millisInFuture);
        this.handler = handler;
    }

    @Override
    public void onFinish() {
        if (handler != null) {
            handler.obtainMessage(FINISH_WHAT, "获取验证码").sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (handler != null) {
            handler.obtainMessage(1001, millisUntilFinished / 1000).sendToTarget();
        }
    }
}
