package com.daldetec.loan;

import android.widget.EditText;

import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.LoginActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.LendingApi;

import static org.junit.Assert.assertTrue;

/** 测试里的借款用户: 宿主配置好 SDK 后, 在 SDK 的登录页以短信验证码注册并登录一个新手机号. */
final class LoanUser {
    private static long mobiles = System.nanoTime() % 10000000L;

    private LoanUser() {
    }

    /** 宿主启动后, 新进程里登录一个新用户, 返回其手机号 */
    static String signIn() throws Exception {
        SdkProcess.restart();
        SdkProcess.hostInit();
        PPDLoanAgent.getInstance().onLaunchCreate(RuntimeEnvironment.getApplication()); // 宿主首页启动时
        SdkProcess.runStartedServices();
        String mobile = String.format("137%08d", ++mobiles % 100000000L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        login.onSendCodeBtnClick(login.findViewById(R.id.send_code_btn));
        for (int i = 0; i < 100 && LendingApi.lastSms(mobile) == null; i++) {
            AppLauncher.idle(20);
        }
        ((EditText) login.findViewById(R.id.sms_code)).setText(LendingApi.lastSms(mobile));
        login.onSubmitBtnClick(login.findViewById(R.id.submit_btn));
        for (int i = 0; i < 100 && !UserSession.getInstance().isLoggedIn(RuntimeEnvironment.getApplication()); i++) {
            AppLauncher.idle(20);
        }
        assertTrue(UserSession.getInstance().isLoggedIn(RuntimeEnvironment.getApplication()));
        return mobile;
    }

    /** 在下拉框中选中显示为 text 的一项 (选中的回调同平台一样在布局后到达) */
    static void select(android.widget.Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            android.view.View item = spinner.getAdapter().getView(i, null, spinner);
            if (text.equals(((android.widget.TextView) item.findViewById(android.R.id.text1)).getText().toString())) {
                spinner.setSelection(i);
                spinner.measure(0, 0);
                spinner.layout(0, 0, 100, 100);
                AppLauncher.idle(20);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** 等到条件成立 (网络答复只在主线程循环时到达) */
    static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            AppLauncher.idle(20);
        }
        assertTrue("timed out", done);
    }
}
