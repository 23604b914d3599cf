package com.ixtetix.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixtetix.authsdk.activity.H5AuthActivity;
import com.ixtetix.authsdk.activity.MobileAuthActivity;
import com.ixtetix.authsdk.activity.ZMAuthActivity;
import com.ixtetix.authsdk.activity.ZMInputActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static com.ixtetix.flashloan.AppStartTest.exchange;
import static com.ixtetix.flashloan.AppStartTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 授权SDK: 宿主 (CreditAuthActivity / LoanInfoFillActivity) 那样 init 后发起认证, 页面对着服务端替身走完, 结束回到宿主.
 * WebView 在 Robolectric 下不渲染网页: 测试代替它提交服务端给出的登录/授权页.
 */
@RunWith(RobolectricTestRunner.class)
public class HDAuthSdkTest {
    private static final String ID_CARD = "11010519491231002X";

    @BeforeClass
    public static void server() throws IOException {
        StubServer.ensureRunning();
    }

    @Test
    public void mobileOperatorAuthLogsInWithServicePasswordAndSmsCodeThenReturns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HDAuthSdk.getInstance().init(host, "YOUR_APP_ID", "uid-mobile");
        HDAuthSdk.getInstance().startMobileAuth("13800138000", "张三", ID_CARD);
        Activity form = start(host, MobileAuthActivity.class);
        EditText phone = form.findViewById(R.id.et_phone);
        assertEquals("13800138000", phone.getText().toString());

        phone.setText("");
        form.findViewById(R.id.bt_next).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        phone.setText("13800138000");
        form.findViewById(R.id.bt_next).performClick();
        assertTrue(form.isFinishing());

        Activity h5 = start(form, H5AuthActivity.class);
        WebView web = h5.findViewById(R.id.auth_webview);
        String login = loaded(web);
        String task = login.substring(login.indexOf("task=") + 5);
        String base = login.substring(0, login.indexOf("/h5/login"));

        Matcher sms = Pattern.compile("验证码是(\\d{6})").matcher(http(base + "/h5/sms", "task=" + task));
        assertTrue(sms.find());
        assertTrue(http(base + "/h5/login", "task=" + task + "&password=123456&code=x" + sms.group(1)).contains("短信验证码错误"));
        assertTrue(http(base + "/h5/login", "task=" + task + "&password=12345&code=" + sms.group(1)).contains("服务密码为6位数字"));
        String[] ok = exchange(base + "/h5/login", "task=" + task + "&password=123456&code=" + sms.group(1));
        assertEquals("302", ok[0]);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ok[2]));
        assertTrue(h5.isFinishing());
        assertTrue(http(ok[2], null).contains("认证成功"));
    }

    @Test
    public void zhimaAuthByNameAndIdCardEndsAtTheCallbackHost() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HDAuthSdk.getInstance().init(host, "YOUR_AUTH_SDK_APP_KEY", "uid-zhima");
        HDAuthSdk.getInstance().startZhimaAuth("13900139000");
        Activity input = start(host, ZMInputActivity.class);
        input.findViewById(R.id.bt_type_name).performClick();
        assertEquals(View.VISIBLE, input.findViewById(R.id.layout_name).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.layout_phone).getVisibility());

        ((EditText) input.findViewById(R.id.et_name)).setText("李四");
        input.findViewById(R.id.bt_next).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.et_idcard)).setText(ID_CARD);
        input.findViewById(R.id.bt_next).performClick();

        Activity zm = start(input, ZMAuthActivity.class);
        WebView web = zm.findViewById(R.id.auth_webview);
        String page = http(loaded(web), null);
        assertTrue(page.contains("李四"));
        Matcher agree = Pattern.compile("href=\"([^\"]*state=1)\"").matcher(page);
        assertTrue(agree.find());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, agree.group(1));
        assertTrue(zm.isFinishing());
        assertTrue(http(agree.group(1), null).contains("授权成功"));
        assertTrue(http(agree.group(1), null).contains("授权链接已失效"));
    }

    @Test
    public void serverRefusesMalformedIdCardAndUnknownModule() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HDAuthSdk.getInstance().init(host, "YOUR_APP_ID", "uid-refused");
        HDAuthSdk.getInstance().authMobile("13700137000", "王五", "110105194912310021");
        Activity h5 = start(host, H5AuthActivity.class);
        waitFinishing(h5);
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) h5.findViewById(R.id.auth_webview)).getLastLoadedUrl());

        HDAuthSdk.getInstance().authModule("alipay");
        waitFinishing(start(host, H5AuthActivity.class));
        assertEquals("不支持的认证类型", ShadowToast.getTextOfLatestToast());
    }

    /** The activity that from started next, built from its intent. */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String loaded(WebView web) {
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            AppLauncher.idle(50);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void waitFinishing(Activity activity) {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            AppLauncher.idle(50);
        }
        assertTrue(activity.isFinishing());
    }
}
