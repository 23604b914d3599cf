package com.ixtetix.flashloan.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.fragment.DiscuzFragment;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录: 手机号 + 短信验证码, 或手机号 + 密码; 错误的验证码、空手机号、错误的密码被拒。 */
public class LoginTest extends AppStartTest {

    @Test
    public void smsCodeLoginFromTheForumTabSignsTheUserIn() throws Exception {
        loggedInMain("13800001501");

        FlashloanApi.User user = FlashloanApi.userByPhone("13800001501");
        assertEquals(String.valueOf(user.uid), NetConstantParams.getUid(context));
        assertEquals("13800001501", SPUtil.getString(context, "tel", "", 2));
        assertTrue(FlashloanApi.loggedIn(String.valueOf(user.uid), SPUtil.getInt(context, "did", 0, 1)));
        assertTrue(MainActivity.discuzFragment instanceof DiscuzFragment);
    }

    @Test
    public void passwordLoginTakesOnlyTheUsersPassword() throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        setPasswordFromLogin(main, openLogin(main), "13800001502", "pass1502x");
        main = relaunchLoggedOut(NetConstantParams.getUid(context));

        LoginActivity login = openLogin(main);
        login.findViewById(R.id.tab2_rl).performClick();
        ((EditText) login.findViewById(R.id.phone_number_et)).setText("13800001502");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong1502");
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppLauncher.texts(dialog.getWindow().getDecorView()).contains("手机号或密码错误"));
        assertEquals("0", NetConstantParams.getUid(context));

        dialog.dismiss();
        ((EditText) login.findViewById(R.id.phone_number_et)).setText("13800001502");
        ((EditText) login.findViewById(R.id.password_et)).setText("pass1502x");
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        assertEquals(String.valueOf(FlashloanApi.userByPhone("13800001502").uid), NetConstantParams.getUid(context));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeAndEmptyPhoneAreRefused() throws Exception {
        LoginActivity login = openLogin(fromSplash());

        login.findViewById(R.id.ll_get_verify_code_btn).performClick();
        assertEquals("请输入正确格式的手机号！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.confirm_btn).isEnabled());

        enterSmsCode(login, "13800001503");
        String code = FlashloanApi.smsCode("13800001503");
        ((EditText) login.findViewById(R.id.verify_code_et)).setText(code.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.confirm_btn).performClick();
        AppLauncher.advance(500);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("0", NetConstantParams.getUid(context));
        assertNull(FlashloanApi.userByPhone("13800001503"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeAskedForWithoutNetworkEndsTheLoadingWithAMessage() throws Exception {
        LoginActivity login = openLogin(fromSplash());
        ((EditText) login.findViewById(R.id.phone_number_et)).setText("13800001504");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        login.findViewById(R.id.ll_get_verify_code_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppLauncher.advance(500);
        assertFalse(loading.isShowing());
        assertEquals("很抱歉，没有找到网络！", ShadowToast.getTextOfLatestToast());
        assertNull(FlashloanApi.smsCode("13800001504"));
    }
}
