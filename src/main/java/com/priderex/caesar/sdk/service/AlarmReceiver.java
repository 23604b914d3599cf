package com.priderex.caesar.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priderex.caesar.sdk.util.log.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage("alarmreceive onreceive start service");
        context.startService(new Intent(context,DynamicSdkService.class));
        context.startService(new Intent(context,DefendService.class));
    }
}
