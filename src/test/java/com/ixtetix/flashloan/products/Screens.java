package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 测试用: 像登录页那样保存登录用户; 打开上一屏启动的页面; 把结果交回给它。 */
final class Screens {
    private Screens() {
    }

    /** 登录页成功后保存的: uid、手机号、用户状态与用户资料 */
    static void login(int uid, String tel, int userStatus) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        SPUtil.put(c, "uid", uid, 2);
        SPUtil.put(c, "tel", tel, 2);
        SPUtil.put(c, "user_status", userStatus, 2);
        SPUtil.put(c, "User", "{\"nameValuePairs\":{\"uid\":" + uid + ",\"tel\":\"" + tel + "\"}}", 2);
    }

    /** 上一屏启动的下一个页面 (须是 cls), 按它的 Intent 打开 */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from, cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppLauncher.idle(400);
        return activity;
    }

    /** 上一屏启动的下一个页面的 Intent, 须指向 cls */
    static Intent started(Activity from, Class<?> cls) {
        return started(from, cls.getName());
    }

    static Intent started(Activity from, String className) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("没有启动下一个页面", intent);
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    /** 把 screen 结束时的结果交回给启动它的 from */
    static void deliver(Activity from, Intent started, Activity screen) {
        assertEquals(true, screen.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppLauncher.idle(400);
    }
}
