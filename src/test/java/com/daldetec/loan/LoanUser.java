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
        AppLauncher.idle(100);
        while (org.robolectric.Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // 登录后的去向 (查询用户状态) 不在测试之内
        }
        return mobile;
    }

    /** 额度评估: 开始评估, 再像轮询服务那样查询到评估完成 */
    static void assess() {
        call(com.daldetec.loan.session.ApiEndpoints.getInstance().initAppAmountUrl);
        for (int i = 0; i < 3; i++) {
            call(com.daldetec.loan.session.ApiEndpoints.getInstance().getLoopInitAppAmountStatusUrl);
        }
    }

    /** 用户在银行开一张卡 (预留本人手机), 并像绑卡页那样短信签约绑定; 返回卡号 */
    static String bindCard(String mobile) throws Exception {
        String card = stubserver.LendingUi2Api.openCard("ICBC", mobile);
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("Mobile", java.net.URLEncoder.encode(com.daldetec.maf.util.Md5Utils.md5(mobile), "utf-8"));
        params.put("CardNum", java.net.URLEncoder.encode(com.daldetec.maf.util.Md5Utils.md5(card), "utf-8"));
        params.put("BankID", "ICBC");
        String trade = new org.json.JSONObject(call(com.daldetec.loan.session.ApiEndpoints.getInstance().createSignUrl, params))
                .getJSONObject("Content").getString("TradeID");
        params.clear();
        params.put("BeUsedTag", "0");
        params.put("BankID", "ICBC");
        params.put("ValidateCode", stubserver.LendingUi2Api.lastSms(mobile));
        params.put("TradeID", trade);
        call(com.daldetec.loan.session.ApiEndpoints.getInstance().signUrl, params);
        return card;
    }

    static String call(String url) {
        return call(url, new java.util.HashMap<String, String>());
    }

    /** 经 SDK 的签名通道请求, 返回答复 */
    static String call(String url, java.util.Map<String, String> params) {
        String[] answer = new String[1];
        com.daldetec.loan.session.ApiClient.getInstance().sendWithCallback(RuntimeEnvironment.getApplication(), url,
                params, (code, response) -> answer[0] = response);
        await(() -> answer[0] != null);
        return answer[0];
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
