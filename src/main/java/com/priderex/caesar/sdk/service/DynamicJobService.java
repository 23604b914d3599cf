package com.priderex.caesar.sdk.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.priderex.caesar.sdk.util.log.Logger;

import java.util.List;

/**
 * Job式运行双进程
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DynamicJobService extends JobService {

    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Logger.logMessage("JobService start service");

        boolean local = isServiceWork(this, "com.priderex.caesar.sdk.service.DynamicSdkService");
        boolean remote = isServiceWork(this, "com.priderex.caesar.sdk.service.DefendService");

        Logger.logMessage("local:" + local + ", remote:" + remote);

        if(!local || !remote) {
            startService(new Intent(DynamicJobService.this, DynamicSdkService.class));

            startService(new Intent(DynamicJobService.this, DefendService.class));
        }
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.logMessage("DynamicJobService onStopJob");
        return false;
    }
}
