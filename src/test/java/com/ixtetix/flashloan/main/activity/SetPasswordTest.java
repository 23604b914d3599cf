package com.ixtetix.flashloan.main.activity;

import android.widget.EditText;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.net.NetConstantParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 设置与找回密码: 登录页"找回密码", 短信验证码确认手机号后设置新密码并登录。 */
public class SetPasswordTest extends AppStartTest {

    @Test
    public void settingAPasswordRegistersThePhoneAndSignsIn() throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        setPasswordFromLogin(main, openLogin(main), "13800001601", "pass1601x");

        FlashloanApi.User user = FlashloanApi.userByPhone("13800001601");
        assertEquals("pass1601x", user.password);
        assertEquals(String.valueOf(user.uid), NetConstantParams.getUid(context));
    }

    @Test
    public void resettingReplacesTheOldPasswordOnlyWithTheRightCode() throws Exception {
        MainActivity main = loggedInMain("13800001602");
        int uid = FlashloanApi.userByPhone("13800001602").uid;
        main = relaunchLoggedOut(String.valueOf(uid));

        LoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_find_pwd).performClick();
        SetPasswordActivity setPassword = (SetPasswordActivity) AppLauncher.next(login);
        enterSmsCode(setPassword, "13800001602");
        String code = FlashloanApi.smsCode("13800001602");
        ((EditText) setPassword.findViewById(R.id.verify_code_et)).setText(code.equals("1234") ? "4321" : "1234");
        ((EditText) setPassword.findViewById(R.id.password_et)).setText("pass1602y");
        setPassword.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(setPassword.isFinishing());
        AppLauncher.close();

        main = (MainActivity) fromSplash();
        setPasswordFromLogin(main, openLogin(main), "13800001602", "pass1602z");
        assertEquals(uid, FlashloanApi.userByPhone("13800001602").uid);
        assertEquals("pass1602z", FlashloanApi.userByPhone("13800001602").password);
        assertEquals(String.valueOf(uid), NetConstantParams.getUid(context));
    }
}
