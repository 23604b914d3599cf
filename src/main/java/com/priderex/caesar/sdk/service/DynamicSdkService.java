package com.priderex.caesar.sdk.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.priderex.caesar.sdk.IMyAidlInterface;
import com.priderex.caesar.sdk.util.log.Logger;

/**
 * 与 DefendService 互相绑定守护; 启动时安排定时拉起 (5.0 起用 DynamicJobService, 之前用 AlarmReceiver)
 */
public class DynamicSdkService extends Service {

    private static final int JOB_ID = 0x7d1d;
    private static final long INTERVAL = 15 * 60 * 1000L;

    private DynamicBinder binder;
    private DefendServiceConnection defendConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logMessage("dynamic onCreate");
        defendConnection = new DefendServiceConnection();
        binder = new DynamicBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logMessage("dynamic service start");
        bindService(new Intent(this, DefendService.class), defendConnection, Context.BIND_IMPORTANT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                    INTERVAL, pending);
        }
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, DynamicJobService.class))
                .setPeriodic(INTERVAL).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logMessage("onDestroy start defend service");
        unbindService(defendConnection);
        startService(new Intent(this, DynamicSdkService.class));
        startService(new Intent(this, DefendService.class));
    }

    class DefendServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logMessage("defend service onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logMessage("defend service die");
            startService(new Intent(DynamicSdkService.this, DefendService.class));
            bindService(new Intent(DynamicSdkService.this, DefendService.class), defendConnection, Context.BIND_IMPORTANT);
        }
    }

    private class DynamicBinder extends IMyAidlInterface.Stub {
        @Override
        public String getServiceName() {
            return DynamicSdkService.class.getSimpleName();
        }
    }
}
