package com.priderex.caesar.sdk.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.priderex.caesar.sdk.IMyAidlInterface;
import com.priderex.caesar.sdk.util.log.Logger;

public class DefendService extends Service {

    private DefendBinder binder;
    private DynamicServiceConnection dynamicConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logMessage("defend onCreate");

        dynamicConnection = new DynamicServiceConnection();

        binder = new DefendBinder();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logMessage("onDestroy start dynamic service");

        unbindService(dynamicConnection);

        startService(new Intent(this, DefendService.class));

        startService(new Intent(this, DynamicSdkService.class));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logMessage("defend service start");

        Intent bindIntent = new Intent(this, DynamicSdkService.class);
        bindService(bindIntent, dynamicConnection, Context.BIND_IMPORTANT);

        return START_STICKY;
    }

    class DynamicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logMessage("dynamic service onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logMessage("dynamic service die");

            startService(new Intent(DefendService.this, DynamicSdkService.class));
            Intent connIntent = new Intent(DefendService.this, DynamicSdkService.class);
            bindService(connIntent, dynamicConnection, Context.BIND_IMPORTANT);
        }
    }

    private class DefendBinder extends IMyAidlInterface.Stub {
        @Override
        public String getServiceName() {
            return DefendService.class.getSimpleName();
        }
    }
}
