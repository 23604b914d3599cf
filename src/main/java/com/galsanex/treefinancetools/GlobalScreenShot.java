package com.galsanex.treefinancetools;

import android.app.Activity;

/**
 * 一个 Activity 的截屏器
 */
public class GlobalScreenShot {

    private final Activity activity;

    public GlobalScreenShot(Activity activity) {
        this.activity = activity;
    }
}
