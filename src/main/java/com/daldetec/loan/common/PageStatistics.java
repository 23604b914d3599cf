package com.daldetec.loan.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 页面统计: 当前打开的页面与回到前台的次数; 退出登录时清零
 */
public class PageStatistics {

    private static final PageStatistics instance = new PageStatistics();

    public static PageStatistics getInstance() {
        return instance;
    }

    private final List<String> openPages = new ArrayList<>();
    private int resumeCount;

    private PageStatistics() {
    }

    public synchronized void onActivityCreate(Activity activity) {
        openPages.add(activity.getClass().getName());
    }

    public synchronized void onActivityDestroy(Activity activity) {
        openPages.remove(activity.getClass().getName());
    }

    public synchronized void trackResume() {
        resumeCount++;
    }

    public synchronized void reset() {
        openPages.clear();
        resumeCount = 0;
    }
}
