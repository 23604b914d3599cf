package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.AuthorizationAgreementActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.activity.DyInformationEdittextActivity;
import com.ixtetix.flashloan.mine.activity.SecondLevelCityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.net.NetConstantParams;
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

/**
 * 借款产品与申请的测试: 从应用的启动开始 (启动页 → 首页, 经论坛 tab 登录), 首页方案 B 的借款列表里点开机构。
 * 共用的步骤: 打开上一屏启动的页面、把结果交回、等请求回来; 表单里按 key 找字段、选择器、文字编辑。
 */
public abstract class ProductsTest extends AppStartTest {

    /** 定位在 latitude,longitude 时从启动页进入首页方案 variant; 首页方案按设备分组, 不是要的方案时换一台设备重来 */
    static MainActivity home(String variant, String location) throws Exception {
        System.setProperty("baidu.location", location);
        for (int i = 0; i < 3; i++) {
            HomeFragment.locationReady = false;
            HomeNewFragment.currentZoneId = 0;
            MainActivity main = (MainActivity) fromSplash();
            settle();
            if (variant.equals(MainActivity.homeType)) {
                return main;
            }
            AppLauncher.close();
            SPUtil.clear(RuntimeEnvironment.getApplication(), 1);
        }
        throw new AssertionError("没有得到首页方案 " + variant);
    }

    /** 首页的论坛 tab 打开登录页, 用短信验证码登录 phone, 回到首页的第一个 tab; 返回 uid */
    static String login(MainActivity main, String phone) throws Exception {
        LoginActivity login = openLogin(main);
        enterSmsCode(login, phone);
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        AppLauncher.returnResult(main, login);
        main.findViewById(R.id.rl_loan).performClick();
        settle();
        return NetConstantParams.getUid(main);
    }

    /** 用过闪贷的用户 (第二次登录, user_status 2): 登录一次, 会话被服务端结束后重新启动应用, 再登录 */
    static MainActivity returningUser(String location, String phone) throws Exception {
        MainActivity main = home("B", location);
        String uid = login(main, phone);
        HomeFragment.locationReady = false;
        main = relaunchLoggedOut(uid);
        settle();
        login(main, phone);
        return main;
    }

    /** 首页方案 B 的推荐列表里点开名为 name 的机构: 返回机构详情页 */
    static Activity openProduct(MainActivity main, String name) {
        ListView list = (ListView) ((HomeFragment) MainActivity.homeFragment).loanFragment.getView().findViewById(R.id.listview_1);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            if (name.equals(((Institution) adapter.getWrappedAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i + 1, i + 1);
                return next(main, PartnerDetailsActivity.class);
            }
        }
        throw new AssertionError("列表里没有 " + name);
    }

    /** 打开机构, 在详情页申请, 在授权登录页同意: 返回授权登录页 (其后启动的是申请的下一步) */
    static Activity authorise(MainActivity main, String name) {
        Activity details = openProduct(main, name);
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
