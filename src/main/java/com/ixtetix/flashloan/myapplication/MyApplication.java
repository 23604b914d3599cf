/*
 * Sets up process-wide services when the app starts: multidex, VolleyManager, analytics and ad
 * tracking, the credit and loan SDKs, and the shared ImageLoader. It also keeps static state that
 * activities share. One part is a registry from activity class to instance, used by
 * registerActivity, getActivity, isActivityAlive and removeActivity. The other is a count of
 * started activities that sends an exit event when the last one stops. getInstance and
 * getAppContext return values set in onCreate, so both are null before it runs.
 */
package com.ixtetix.flashloan.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.ixtetix.flashloan.main.activity.BindBankActivity;
import com.ixtetix.flashloan.main.activity.BindBankInfoActivity;
import com.ixtetix.flashloan.main.activity.ConfirmMoneyTermActivity;
import com.ixtetix.flashloan.main.activity.DynamicFormActivity;
import com.ixtetix.flashloan.main.activity.LoanInfoFillActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.NewLoginActivity;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.activity.SplashActivity;
import com.ixtetix.flashloan.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.daldetec.loan.PPDLoanAgent;
import com.sensetime.service.STService;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyApplication extends Application {
    /**
     * LinkedHashMap keeps insertion order. There is one entry per class, so registering a second
     * instance of the same class replaces the first.
     */
    public static HashMap<Class<?>, Activity> activityMap = new LinkedHashMap<>();
    private static MyApplication instance;
    private static Context appContext;
    private static List<Activity> activityStack;
    public SplashActivity splashActivity;
    public LoginActivity loginActivity;
    public NewLoginActivity newLoginActivity;
    public PartnerDetailsActivity partnerDetailsActivity;
    public DynamicFormActivity dynamicFormActivity;
    public AuthInformationActivity authInformationActivity;
    public NewOrderDetailsActivity newOrderDetailsActivity;
    public OrderDetailsAPIActivity orderDetailsApiActivity;
    public LoanInfoFillActivity loanInfoFillActivity;
    public BindBankActivity bindBankActivity;
    public ConfirmMoneyTermActivity confirmMoneyTermActivity;
    public BindBankInfoActivity bindBankInfoActivity;
    public Activity loanFlowActivity;
    public Activity loanResultActivity;
    /**
     * Counts activities that are started but not yet stopped; only lifecycleCallbacks changes it,
     * and 0 means none is visible.
     */
    private int activityStartCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // Registered in onCreate, so the callbacks are in place before any activity starts and the
        // count is complete.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        VolleyManager.init(getApplicationContext());
        TalkingDataAppCpa.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_TRACKING_APPID"), PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));//广告id
        // 初始化数据统计talk

        TCAgent.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_ANALYTICS_APPID"),PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));//统计数据
        TCAgent.LOG_ON=true;
        GFDAgent.init(this); // 信用分
        String ppdAppId = PhoneUtil.getMetaData(getApplicationContext(), "PPD_APP_ID"); //拍拍贷appId
        String ppdServerPublicKey = PhoneUtil.getMetaData(getApplicationContext(), "PPD_SERVER_PUBLIC_KEY"); //拍拍贷serverPublicKey
        String ppdClientPrivateKey = PhoneUtil.getMetaData(getApplicationContext(), "PPD_CLIENT_PRIVATE_KEY");
        PPDLoanAgent.getInstance().initConfig(appContext, ppdAppId, ppdServerPublicKey, ppdClientPrivateKey);
        //初始化拍拍贷借款SDK
        PPDLoanAgent.getInstance().initApplication(MyApplication.this);
        MobclickAgent.setDebugMode(true);
        // instance is set only after the SDK setup above, so any code that calls getInstance
        // during that setup gets null.
        instance = this;
        // Must run before any ImageLoader use, because the library rejects display calls until
        // init has run.
        initImageLoader();  //初始化图片加载器

        // 后台激活 STService
        STService.getInstance(this)
                .activateInBackground("YOUR_ST_API_KEY","YOUR_ST_API_SECRET");


    }

    public static void addActivity(Activity activity) {
        if (activityStack != null) {
            activityStack.add(activity);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Limits in-memory decoding to 480x800 and keeps one cached size per image URI. It runs 3
     * loader threads in FIFO order with a 2 MB LRU memory cache. Files go with no size cap into
     * the app cache directory, named by the hash code of their URI.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 默认设置
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Only the start and stop callbacks do work. Android starts the next activity before it stops
     * the previous one, so moving between screens never drops the count to 0. Example: with A open
     * the count is 1; opening B starts B (2) and then stops A (1); pressing Home stops B (0),
     * which logs exit/homeKey and flushes the statistics.
     */
    ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount--;
            if(activityStartCount == 0){
                StatisticsUtil.onEvent("exit", "homeKey");
                StatisticsUtil.flush();
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Pass the activity's own class here, because removeActivity later looks the entry up by
     * getClass().
     */
    public static void registerActivity(Activity activity, Class<?> clazz) {
        activityMap.put(clazz, activity);
    }

    /**
     * True only when an instance is registered for the class and that instance is not finishing.
     */
    public static <T extends Activity> boolean isActivityAlive(Class<T> clazz) {
        Activity activity = getActivity(clazz);
        return activity != null && !activity.isFinishing();
    }

    /**
     * isActivityExist and isActivityRunning both perform the same check as isActivityAlive.
     */
    public static <T extends Activity> boolean isActivityExist(Class<T> clazz) {
        return isActivityAlive(clazz);
    }

    public static <T extends Activity> boolean isActivityRunning(Class<T> clazz) {
        return isActivityAlive(clazz);
    }

    /**
     * Returns null if the class was never registered or has been removed. The cast is unchecked
     * and relies on the key matching the instance's type.
     */
    public static <T extends Activity> T getActivity(Class<T> clazz) {
        return (T) activityMap.get(clazz);
    }

    /**
     * Removes the entry only while this exact instance is still registered. Example: if
     * registerActivity replaced it with a newer instance of the same class, containsValue is
     * false, so the newer entry is kept.
     */
    public static void removeActivity(Activity activity) {
        if (activityMap.containsValue(activity)) {
            activityMap.remove(activity.getClass());
        }
    }
}
