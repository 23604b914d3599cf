package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.AuthorizationAgreementActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.activity.DyInformationEdittextActivity;
import com.ixtetix.flashloan.mine.activity.SecondLevelCityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.view.CusButton;
import com.ixtetix.flashloan.view.CusLinLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** 登录后打开机构详情 (列表那样只给 id), 申请, 在授权登录页同意: 返回授权登录页 (其后启动的是申请的下一步) */
    static Activity authorise(int uid, int xdId, int userStatus) {
        login(uid, "1380000" + uid, userStatus);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PartnerDetailsActivity.class).putExtra("id", xdId);
        Activity details = Robolectric.buildActivity(PartnerDetailsActivity.class, open).setup().get();
        settle();
        details.findViewById(R.id.btn_apply).performClick();
        Activity agreement = next(details, AuthorizationAgreementActivity.class);
        agreement.findViewById(R.id.btn_agree).performClick();
        settle();
        return agreement;
    }

    /** from 已打开城市选择: 一级列表选省, 二级列表选市, 结果交回 from */
    static void pickCity(Activity from, String province, String name) {
        Intent toCities = started(from, CityActivity.class);
        Activity cities = Robolectric.buildActivity(CityActivity.class, toCities).setup().get();
        click((ListView) cities.findViewById(R.id.lv_city), province);
        Intent toSecond = started(cities, SecondLevelCityActivity.class);
        Activity second = Robolectric.buildActivity(SecondLevelCityActivity.class, toSecond).setup().get();
        click((ListView) second.findViewById(R.id.secondary_lv), name);
        deliver(cities, toSecond, second);
        deliver(from, toCities, cities);
    }

    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CityBean) list.getAdapter().getItem(i)).getZone_name())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("没有 " + name);
    }

    /** 让主线程处理消息, 直到 done 成立 (网络回调到达), 最多约 5 秒 */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppLauncher.idle(50);
        }
    }

    /** 等请求的回调到达: 直到加载框 (LoadingDialog) 关闭 */
    static void settle() {
        AppLauncher.idle(100);
        until(() -> {
            try {
                java.lang.reflect.Field dialog = com.ixtetix.flashloan.view.LoadingDialog.class.getDeclaredField("dialog");
                dialog.setAccessible(true);
                return dialog.get(null) == null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        AppLauncher.idle(100);
    }

    /** 上一屏启动的下一个页面 (须是 cls), 按它的 Intent 打开 */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from, cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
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
        settle();
    }

    // ---- 表单 (动态表单、联系人、地址): ll_root 里按 key 排的 CusLinLayout, 末尾一个 CusButton ----

    static CusLinLayout field(Activity screen, String key) {
        for (CusLinLayout layout : all(screen.findViewById(R.id.ll_root), CusLinLayout.class)) {
            if (key.equals(layout.getTag())) {
                return layout;
            }
        }
        throw new AssertionError("没有字段 " + key);
    }

    static void open(Activity screen, String key) {
        field(screen, key).findViewById(R.id.ll_item).performClick();
        AppLauncher.idle(100);
    }

    static void submit(Activity screen) {
        all(screen.findViewById(R.id.ll_root), CusButton.class).get(0).findViewById(R.id.btn).performClick();
        settle();
    }

    /** 页面上的选择器选第 index 项 */
    static void pick(Activity screen, int index) {
        ((NumberPicker) screen.findViewById(R.id.pickerview_wheel)).setValue(index);
        screen.findViewById(R.id.pickerview_submit).performClick();
        AppLauncher.idle(300);
    }

    /** 在文字编辑页填写并保存, 保存成功时结果交回; 返回编辑页 */
    static Activity edit(Activity screen, String key, String text) {
        open(screen, key);
        Intent toEdit = started(screen, DyInformationEdittextActivity.class);
        Activity edit = Robolectric.buildActivity(DyInformationEdittextActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.et)).setText(text);
        edit.findViewById(R.id.right_title_tv).performClick();
        settle();
        if (edit.isFinishing()) {
            deliver(screen, toEdit, edit);
        }
        return edit;
    }

    static void type(Activity screen, String key, String text) {
        assertTrue(edit(screen, key, text).isFinishing());
    }

    /** 一棵视图里某类的全部视图, 按出现顺序 */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
