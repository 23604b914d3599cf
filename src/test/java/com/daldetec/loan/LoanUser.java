package com.daldetec.loan;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.maf.util.Md5Utils;
import com.ixtetix.flashloan.AppLauncher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.LendingAccountApi;

import static org.junit.Assert.assertTrue;

/** 测试里的借款用户: 宿主启动并配置好 SDK, 新手机号注册登录; 额度评估与银行卡按 SDK 的请求完成. */
final class LoanUser {
    private static long mobiles = System.nanoTime() % 10000000L;

    private LoanUser() {
    }

    /** 宿主配置好 SDK 后注册登录一个新用户, 返回其手机号 */
    static String signIn() throws Exception {
        SdkProcess.hostInit();
        String mobile = String.format("137%08d", ++mobiles % 100000000L);
        SdkProcess.signUp(mobile);
        return mobile;
    }

    /** 额度评估: 开始评估, 再像轮询服务那样查询到评估完成 */
    static void assess() throws Exception {
        SdkProcess.call(ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>());
        for (int i = 0; i < 2; i++) {
            SdkProcess.call(ApiEndpoints.getInstance().getLoopInitAppAmountStatusUrl, new HashMap<String, String>());
        }
    }

    /** 用户在银行开一张卡 (预留本人手机), 并像绑卡页那样短信签约绑定; 返回卡号 */
    static String bindCard(String mobile) throws Exception {
        String card = LendingAccountApi.openCard("ICBC", mobile);
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", URLEncoder.encode(Md5Utils.md5(mobile), "utf-8"));
        params.put("CardNum", URLEncoder.encode(Md5Utils.md5(card), "utf-8"));
        params.put("BankID", "ICBC");
        String trade = SdkProcess.call(ApiEndpoints.getInstance().createSignUrl, params).getJSONObject("Content").getString("TradeID");
        params.clear();
        params.put("BeUsedTag", "0");
        params.put("BankID", "ICBC");
        params.put("ValidateCode", LendingAccountApi.lastSms(mobile));
        params.put("TradeID", trade);
        SdkProcess.call(ApiEndpoints.getInstance().signUrl, params);
        return card;
    }

    /** 在下拉框中选中显示为 text 的一项 (选中的回调同平台一样在布局后到达) */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View item = spinner.getAdapter().getView(i, null, spinner);
            if (text.equals(((TextView) item.findViewById(android.R.id.text1)).getText().toString())) {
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
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            AppLauncher.idle(20);
        }
        assertTrue("timed out", done);
    }
}
