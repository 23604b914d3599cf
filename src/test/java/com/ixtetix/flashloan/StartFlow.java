package com.ixtetix.flashloan;

import android.app.Activity;
import android.widget.EditText;

import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;

import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 测试共用的路径: 从启动页到首页, 从首页的论坛 tab 到登录并回到首页。 */
public class StartFlow {

    /** 启动页 (清单的启动页) 注册设备、取首页方案后进入的下一页。 */
    public static Activity fromSplash() throws Exception {
        Activity splash = AppLauncher.launch();
        return AppLauncher.next(waitForNext(splash));
    }

    /** 等 activity 启动下一页 (网络应答与延时消息到达), 最多 10 秒。 */
    public static Activity waitForNext(Activity activity) {
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            AppLauncher.idle(100);
        }
        assertNotNull(activity.getClass().getSimpleName() + " 没有跳转", shadowOf(activity).peekNextStartedActivity());
        return activity;
    }

    /** 首页点论坛 tab: 未登录时打开登录页。 */
    public static LoginActivity openLogin(Activity main) throws Exception {
        main.findViewById(R.id.rl_discuz).performClick();
        return (LoginActivity) AppLauncher.next(main);
    }

    /** 在登录页输入手机号, 取短信验证码并填入 (不点登录)。 */
    public static void enterSmsCode(Activity page, String phone) {
        ((EditText) page.findViewById(R.id.phone_number_et)).setText(phone);
        page.findViewById(R.id.ll_get_verify_code_btn).performClick();
        AppLauncher.idle(500);
        String code = FlashloanApi.smsCode(phone);
        assertNotNull("短信没有发出", code);
        ((EditText) page.findViewById(R.id.verify_code_et)).setText(code);
    }

    /** 从启动页到首页, 经论坛 tab 用短信验证码登录 phone, 回到首页。 */
    public static MainActivity loggedInMain(String phone) throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        LoginActivity login = openLogin(main);
        enterSmsCode(login, phone);
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.idle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AppLauncher.returnResult(main, login);
        return main;
    }
}
