package com.daldetec.loan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldetec.loan.common.BankCardNavigator;
import com.daldetec.loan.v3.ui.BankWebViewActivity;
import com.daldetec.loan.v3.ui.LoanApplyActivity;
import com.daldetec.loan.v3.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.LendingAccountApi;

import static com.ixtetix.flashloan.AppStartTest.exchange;
import static com.ixtetix.flashloan.AppStartTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 借款前的银行卡: 短信签约绑卡, 再绑卡开通存管账户 (银行的开户页), 之后才进入借款. */
public class BankCardJobTest extends SdkTest {

    @Test
    public void bindsACardWithTheSignCodeThenOpensTheDepositoryAccountThenBorrows() throws Exception {
        String mobile = LoanUser.signIn();
        String card = LendingAccountApi.openCard("ICBC", mobile); // 用户在银行开的卡, 预留本人手机
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 没有卡: 短信签约绑卡; 错的卡号、错的验证码被拒
        com.daldetec.loan.v2.ui.BindBankCardActivity sign = open(navigate(main), com.daldetec.loan.v2.ui.BindBankCardActivity.class);
        Spinner banks = (Spinner) sign.findViewById(R.id.bank_spinner);
        LoanUser.await(() -> banks.getAdapter().getCount() > 1);
        LoanUser.select(banks, "中国工商银行");
        ((EditText) sign.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) sign.findViewById(R.id.bank_number)).setText(card.substring(0, 15) + (card.charAt(15) == '0' ? '1' : '0'));
        sign.onSendCodeBtnClick(sign.findViewById(R.id.send_code_btn));
        LoanUser.await(() -> "银行卡号或预留手机号与所选银行不符".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sign.findViewById(R.id.bank_number)).setText(card);
        sign.onSendCodeBtnClick(sign.findViewById(R.id.send_code_btn));
        LoanUser.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = LendingAccountApi.lastSms(mobile);
        ((EditText) sign.findViewById(R.id.sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        sign.onSubmitBtnClick(null);
        LoanUser.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sign.findViewById(R.id.sms_code)).setText(code);
        sign.onSubmitBtnClick(null);
        LoanUser.await(sign::isFinishing);
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());

        // 有卡而没有存管账户: 绑卡开户, 在银行的开户页设置交易密码
        com.daldetec.loan.v3.ui.BindBankCardActivity bind = open(navigate(main), com.daldetec.loan.v3.ui.BindBankCardActivity.class);
        Spinner banks2 = (Spinner) bind.findViewById(R.id.bank_spinner);
        LoanUser.await(() -> banks2.getAdapter().getCount() > 1);
        LoanUser.select(banks2, "中国工商银行");
        ((EditText) bind.findViewById(R.id.bank_card_number)).setText(card);
        ((EditText) bind.findViewById(R.id.bank_card_phone_number)).setText(mobile);
        bind.findViewById(R.id.bind_now).performClick();
        LoanUser.await(bind::isFinishing);
        BankWebViewActivity bank = open(shadowOf(bind).getNextStartedActivity(), BankWebViewActivity.class);
        WebView web = (WebView) bank.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        String form = http(page, null);
        String ticket = form.replaceAll("(?s).*name=\"ticket\" value=\"([^\"]+)\".*", "$1");
        String[] opened = exchange(page.substring(0, page.indexOf('?')), "ticket=" + ticket + "&password=123456&agree=1");
        assertEquals("302", opened[0]);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, opened[2]));
        assertTrue(bank.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());

        // 开户后: 进入借款申请
        Intent apply = navigate(main);
        assertEquals(LoanApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(2, apply.getIntExtra("extra_user_role", 0));
    }

    /** MainFragment 查到可以借款时: 按用户的认证状态交给 BankCardNavigator, 返回它打开的页面 */
    private static Intent navigate(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 之前打开的页面
        }
        BankCardNavigator.getInstance().setStatuses(0, 2, 2, 1);
        BankCardNavigator.getInstance().onActivityStarted(main);
        Intent[] next = new Intent[1];
        LoanUser.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
