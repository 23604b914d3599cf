/*
 * Holds the SDK's application context and, on first initialization only, configures the data
 * collection module with its business type, upload handler, FastJson converter, date pattern and
 * version name.
 */
package com.daldetec.loan;

import android.content.Context;

import com.daldetec.loan.gather.DataCollectionUploadHandler;
import com.daldetec.loan.gather.FastJsonConverter;
import com.daldetec.module.datacollection.utils.DataConfig;

/**
 * 用于初始化数据采集信息的类
 */
public class SdkContext {

    private Context appContext;

    /**
     * Double-checked creation: only the first call builds the instance and configures DataConfig,
     * and contexts passed later are ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    instance = new SdkContext(context);
                }
            }
        }
    }

    private static SdkContext instance;

    /**
     * Throws NullPointerException if initialize has not run yet, because instance is dereferenced
     * directly.
     */
    public static Context getContext() {
        return instance.appContext;
    }

    private SdkContext(Context context) {
        appContext = context.getApplicationContext();

        DataConfig.initApplicationcontext(appContext.getApplicationContext());
        // Same value as Config.SDK_SOURCE_TYPE, written here as a literal.
        DataConfig.setBusinessType("4");
        DataConfig.setGrade(true);
        DataConfig.setCollectionUploadTime(true);
        DataConfig.setUploadhandler(new DataCollectionUploadHandler());
        DataConfig.setJsonConvert(new FastJsonConverter());
        // This pattern writes month, day and hour without leading zeros.
        DataConfig.setDateFormatPattern("yyyy/M/d H:mm:ss");

        DataConfig.setSpecialVersionName(Config.SDK_VERSION);
        DataConfig.setImageAttrUploadOnceCountLimit(0);

    }

}
