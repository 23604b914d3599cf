package com.daldetec.loan;

import android.content.Intent;
import android.widget.EditText;

import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.v3.ui.NewsMainActivity;
import com.daldetec.loan.v3.ui.QueryUserStatusActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.LendingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 作业 32: 短信验证码注册与登录 (空的、错的验证码被拒), 之后按用户状态进入首页. */
public class SmsLoginTest extends LoanScreenTest {

    /** 像 InitActivity 发现未登录时那样打开登录页 */
    private LoginActivity openLogin(String mobile) {
        LoginActivity.launchWithMessage(app, mobile);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.sms_code)).setText(code);
        login.findViewById(R.id.submit_btn).performClick();
        AppLauncher.idle(300);
    }

    @Test
    public void newMobileRegistersWithItsSmsCodeThenLogsInWithAnother() throws Exception {
        String mobile = "13800000032";
        LoginActivity login = openLogin(mobile);
        assertEquals(mobile, ((EditText) login.findViewById(R.id.mobile)).getText().toString());

        login.findViewById(R.id.send_code_btn).performClick();
        AppLauncher.idle(500);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        String code = LendingApi.lastSms(mobile);

        submit(login, "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        submit(login, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        submit(login, code);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(QueryUserStatusActivity.class.getName(), next.getComponent().getClassName());
        QueryUserStatusActivity status = Robolectric.buildActivity(QueryUserStatusActivity.class, next).setup().get();
        AppLauncher.idle(500);
        assertEquals(NewsMainActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        // 再次进入: 已注册的手机号走登录验证码
        newProcess();
        hostStartsTheSdk();
        login = openLogin(mobile);
        login.findViewById(R.id.send_code_btn).performClick();
        AppLauncher.idle(500);
        submit(login, LendingApi.lastSms(mobile));
        assertEquals(QueryUserStatusActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
