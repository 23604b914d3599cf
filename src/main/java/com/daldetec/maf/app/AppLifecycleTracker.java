package com.daldetec.maf.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.util.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 的应用级服务: 跟踪 Activity 栈与前后台, 统一提示, 登录状态, 以及少量本地标记值。
 * 首次 {@link #getInstance()} 时注册到当前 Application 的生命周期回调上。
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppLifecycleTracker";
    private static AppLifecycleTracker instance;

    private final Context appContext;
    private final List<Activity> activities = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Map<String, String> records = new ConcurrentHashMap<>();

    public static synchronized AppLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new AppLifecycleTracker(currentApplication());
        }
        return instance;
    }

    private AppLifecycleTracker(Application application) {
        appContext = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "no application", e);
            return null;
        }
    }

    public Context getContext() {
        return appContext;
    }

    /** 停止跟踪 (SDK 退出时), 下次 getInstance 重新开始 */
    public void stop() {
        synchronized (AppLifecycleTracker.class) {
            if (appContext != null) {
                ((Application) appContext).unregisterActivityLifecycleCallbacks(this);
            }
            activities.clear();
            started.clear();
            records.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    //region 前后台与 Activity 栈
    public boolean isForeground(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        return !activities.contains(activity) || started.contains(activity);
    }

    public boolean isInForeground(Context context) {
        if (context instanceof Activity) {
            return isForeground((Activity) context);
        }
        return !started.isEmpty();
    }

    /** 回到首页: 关闭栈底页面之上的所有页面 */
    public void restart(Activity activity) {
        Activity root = activities.isEmpty() ? null : activities.get(0);
        for (Activity a : new ArrayList<>(activities)) {
            if (a != root) {
                a.finish();
            }
        }
        if (activity != root) {
            activity.finish();
        }
    }

    /** 回到首页并打开 intent (如退出登录后的登录页) */
    public void restart(Activity activity, Intent intent) {
        activity.startActivity(intent);
        restart(activity);
    }

    public void record(String key, String value) {
        records.put(key, String.valueOf(value));
        log(key, value);
    }

    public void log(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        started.remove(activity);
    }
    //endregion

    //region 提示
    public void showToast(String message) {
        if (appContext != null) {
            ToastHelper.getInstance(appContext).show(message);
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showError(String message) {
        showToast(message);
    }

    public void showErrorMessage(String message) {
        showToast(message);
    }

    public void showWarning(String message) {
        showToast(message);
    }
    //endregion

    //region 登录状态: 与 UserSession 同一份 token
    public boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(PreferenceUtil.getString(context, "token"));
    }

    /** 登录过期: 作废本地 token */
    public void onLoginExpired() {
        if (appContext != null) {
            PreferenceUtil.putString(appContext, "token", "");
            PreferenceUtil.putString(appContext, "rt", "");
        }
    }

    /** 退出登录: 作废本地 token 与用户信息 (与 UserSession 同一份存储) */
    public void clearSession() {
        if (appContext != null) {
            for (String key : new String[]{"token", "rt", "mobile", "openid", "username"}) {
                PreferenceUtil.putString(appContext, key, "");
            }
        }
    }
    //endregion

    public int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public String formatAmount(double amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    //region 本地标记值
    public static boolean getBoolean(String key) {
        return PreferenceUtil.getBoolean(getInstance().appContext, key, false);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtil.putBoolean(getInstance().appContext, key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getValue(String key, int defValue) {
        return PreferenceUtil.getInt(getInstance().appContext, key, defValue);
    }

    public static void saveValue(String key, int value) {
        PreferenceUtil.putInt(getInstance().appContext, key, value);
    }
    //endregion
}
