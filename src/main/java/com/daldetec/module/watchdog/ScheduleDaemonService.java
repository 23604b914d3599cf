package com.daldetec.module.watchdog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * 守护服务: 用闹钟按间隔定时唤起本应用 Manifest 中声明的 {@link ScheduleCoreService} 子类。
 */
public class ScheduleDaemonService extends Service {

    private static final String TAG = "ScheduleDaemonService";
    private static final String EXTRA_INTERVAL = "interval_ms";
    private static final String EXTRA_FIRST_DELAY = "first_delay_ms";

    /** 每 intervalMs 唤起一次, 首次在 intervalMs 后 */
    public static void startService(Context context, int intervalMs) {
        startService(context, intervalMs, intervalMs);
    }

    /** 每 intervalMs 唤起一次, 首次在 firstDelayMs 后 */
    public static void startService(Context context, int intervalMs, int firstDelayMs) {
        context.startService(new Intent(context, ScheduleDaemonService.class)
                .putExtra(EXTRA_INTERVAL, intervalMs)
                .putExtra(EXTRA_FIRST_DELAY, firstDelayMs));
    }

    public static void stopService(Context context) {
        PendingIntent alarm = coreIntent(context);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        }
        context.stopService(new Intent(context, ScheduleDaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent alarm = coreIntent(this);
        if (intent == null || alarm == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        long interval = intent.getIntExtra(EXTRA_INTERVAL, 0);
        long firstDelay = intent.getIntExtra(EXTRA_FIRST_DELAY, (int) interval);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + firstDelay, interval, alarm);
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 唤起任务服务的 PendingIntent; 本应用没有声明任务服务时为 null */
    private static PendingIntent coreIntent(Context context) {
        ComponentName target = findCoreService(context);
        if (target == null) {
            return null;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getService(context, 0, new Intent().setComponent(target), flags);
    }

    private static ComponentName findCoreService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                try {
                    if (ScheduleCoreService.class.isAssignableFrom(Class.forName(info.name))) {
                        return new ComponentName(context, info.name);
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        return null;
    }
}
