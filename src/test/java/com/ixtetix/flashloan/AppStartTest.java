package com.ixtetix.flashloan;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.SetPasswordActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.FlashloanApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 从应用的启动开始的测试: 服务端替身在运行, 每个测试结束时像进程结束一样收尾;
 * 共用的路径: 从启动页到首页, 从首页的论坛 tab 到登录并回到首页。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStartTest {
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
    }

    @After
    public void exit() {
        AppLauncher.exit();
    }

    /** 启动页 (清单的启动页) 注册设备、取首页方案后进入的下一页。 */
    public static Activity fromSplash() throws Exception {
        Activity splash = AppLauncher.launch();
        return AppLauncher.next(waitForNext(splash));
    }

    /** 等 activity 启动下一页 (网络应答与延时消息到达), 最多 10 秒。 */
    public static Activity waitForNext(Activity activity) {
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            AppLauncher.advance(100);
        }
        assertNotNull(activity.getClass().getSimpleName() + " 没有跳转", shadowOf(activity).peekNextStartedActivity());
        return activity;
    }

    /** GET (form null) or form POST to the server (a page the WebView shows, its form sent); the answer's text. */
    public static String http(String url, String form) throws Exception {
        return exchange(url, form)[1];
    }

    /** As http, without following a redirect: the answer's status, text and Location. */
    public static String[] exchange(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new String[]{String.valueOf(status), text, c.getHeaderField("Location")};
        }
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
        AppLauncher.advance(500);
        String code = FlashloanApi.smsCode(phone);
        assertNotNull("短信没有发出", code);
        ((EditText) page.findViewById(R.id.verify_code_et)).setText(code);
    }

    /** 登录页点"找回密码", 为 phone 设置密码 (短信验证码), 成功后登录页与之一同关闭, 结果回到 main。 */
    public static void setPasswordFromLogin(Activity main, LoginActivity login, String phone, String password) throws Exception {
        login.findViewById(R.id.tab2_rl).performClick();
        login.findViewById(R.id.tv_find_pwd).performClick();
        SetPasswordActivity setPassword = (SetPasswordActivity) AppLauncher.next(login);
        enterSmsCode(setPassword, phone);
        ((EditText) setPassword.findViewById(R.id.password_et)).setText(password);
        setPassword.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        AppLauncher.returnResult(login, setPassword);
        AppLauncher.returnResult(main, login);
    }

    /** 服务端结束 uid 的会话后重新启动应用: 启动页的自动登录被拒, 回到未登录的首页。 */
    public static MainActivity relaunchLoggedOut(String uid) throws Exception {
        FlashloanApi.forceLogout(uid, "");
        AppLauncher.close();
        return (MainActivity) fromSplash();
    }

    /** 从启动页到首页, 经论坛 tab 用短信验证码登录 phone, 回到首页。 */
    public static MainActivity loggedInMain(String phone) throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        LoginActivity login = openLogin(main);
        enterSmsCode(login, phone);
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AppLauncher.returnResult(main, login);
        return main;
    }
}
