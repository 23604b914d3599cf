package com.daldetec.module.watchdog;

import android.app.IntentService;
import android.content.Intent;

/**
 * 被 {@link ScheduleDaemonService} 定时唤起的任务服务: 子类在工作线程中处理每次唤起。
 * 子类需在 Manifest 中声明。
 */
public abstract class ScheduleCoreService extends IntentService {

    public ScheduleCoreService() {
        super("ScheduleCoreService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        handleIntent(intent);
    }

    public abstract void handleIntent(Intent intent);
}
