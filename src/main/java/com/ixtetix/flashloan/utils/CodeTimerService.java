package com.ixtetix.flashloan.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 验证码倒计时服务: 按 Intent 的 "second" 秒数倒计时, 每秒通过 CodeTimer 把剩余秒数发给页面的 Handler。
 */
public class CodeTimerService extends Service {

    private static Handler handler;
    private CodeTimer timer;

    public static void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) {
            timer.cancel();
        }
        long seconds = CodeTimer.TOTAL_SECONDS;
        if (intent != null && intent.getStringExtra("second") != null) {
            try {
                seconds = Long.parseLong(intent.getStringExtra("second").trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        timer = new CodeTimer(seconds * 1000, 1000, handler);
        timer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
