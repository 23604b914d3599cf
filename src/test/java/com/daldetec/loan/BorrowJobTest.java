package com.daldetec.loan;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldetec.loan.common.FeeCalculator;
import com.daldetec.loan.v2.ui.WithdrawalsSuccesActivity;
import com.daldetec.loan.v3.ProtocolWebViewActivity;
import com.daldetec.loan.v3.ui.LoanApplyActivity;
import com.daldetec.loan.v3.ui.LoanApplySubmitActivity;
import com.daldetec.loan.v3.ui.LoanPeriodRepaymentListActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;

import stubserver.LendingOnboardingApi;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 借款: 金额与期限, 费用由平台的试算脚本算出, 查看每月还款明细, 提交借款后看到借款成功页, 放款后按这份明细还款. */
public class BorrowJobTest extends SdkTest {

    @Test
    public void borrowsOverATermWithTheScriptedFeesThenSeesTheScheduleAndTheSuccess() throws Exception {
        String mobile = LoanUser.signIn();
        String card = LoanUser.bindCard(mobile);
        LoanUser.assess();
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LoanApplyActivity.launch(main, 2); // BankCardNavigator: 开户后借款
        LoanApplyActivity apply = Robolectric.buildActivity(LoanApplyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        FeeCalculator calculator = field(apply, "presenter");
        LoanUser.await(() -> field(calculator, "webView") != null); // 试算脚本已下载并载入
        try (PageScript script = new PageScript(field(calculator, "webView"), "daldetec")) {
            script.pump();
            EditText amount = (EditText) apply.findViewById(R.id.loanAmount);
            LoanUser.await(() -> amount.length() > 0); // 可用额度到达后填入
            amount.setText("3000");
            LoanUser.select((Spinner) apply.findViewById(R.id.loanPeriodSpinner), "3");
            script.pump();
        }
        // 3000 元 3 期, 年利率 12%: 等额本息 1020.07 + 保障服务费 9.00; 放款时扣 2% 服务费
        assertEquals("1029.07", text(apply, R.id.repaymentPerMonth));
        assertEquals("2940.00", text(apply, R.id.balance));

        apply.findViewById(R.id.periodRepaymentLayout).performClick();
        Intent plan = shadowOf(apply).getNextStartedActivity();
        LoanPeriodRepaymentListActivity schedule = Robolectric.buildActivity(LoanPeriodRepaymentListActivity.class, plan).setup().get();
        ExpandableListView periods = (ExpandableListView) schedule.findViewById(android.R.id.list);
        LoanUser.await(() -> periods.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = periods.getExpandableListAdapter();
        assertEquals(3, groups.getGroupCount());
        assertEquals("应还 ￥1029.07", text(groups.getGroupView(0, false, null, periods), R.id.item_content));
        assertEquals("第3期", text(groups.getGroupView(2, false, null, periods), R.id.item_title));
        assertEquals("应还 ￥1029.06", text(groups.getGroupView(2, false, null, periods), R.id.item_content));

        apply.findViewById(R.id.nextStepButton).performClick();
        Intent[] next = new Intent[1];
        LoanUser.await(() -> (next[0] = shadowOf(apply).getNextStartedActivity()) != null);
        LoanApplySubmitActivity submit = Robolectric.buildActivity(LoanApplySubmitActivity.class, next[0]).setup().get();
        Spinner uses = (Spinner) submit.findViewById(R.id.loan_use_spinner);
        Spinner sources = (Spinner) submit.findViewById(R.id.repayment_source_spinner);
        LoanUser.await(() -> uses.getAdapter().getCount() > 1 && sources.getAdapter().getCount() > 1);
        LoanUser.select(uses, "个人消费");
        LoanUser.select(sources, "工资收入");
        TextView protocol = (TextView) submit.findViewById(R.id.ppd_protocol); // 《借款协议》
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        ProtocolWebViewActivity agreement = Robolectric.buildActivity(ProtocolWebViewActivity.class,
                shadowOf(submit).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode());
        ((CheckBox) submit.findViewById(R.id.protocol_check)).setChecked(true);
        submit.findViewById(R.id.confirm_view).performClick();
        LoanUser.await(() -> (next[0] = shadowOf(submit).getNextStartedActivity()) != null);

        WithdrawalsSuccesActivity success = Robolectric.buildActivity(WithdrawalsSuccesActivity.class, next[0]).setup().get();
        assertEquals("3,000.00元", text(success, R.id.succes_amount));
        assertEquals("3期", text(success, R.id.succes_months));
        assertEquals("1029.07", text(success, R.id.succes_repayment));
        assertEquals("2940.00", text(success, R.id.succes_arrival));
        LoanUser.await(() -> text(success, R.id.succes_bank_name).length() > 0);
        assertEquals("中国工商银行", text(success, R.id.succes_bank_name));
        assertEquals(card.substring(0, 8) + "****" + card.substring(12), text(success, R.id.succes_bank_number));

        // 出借人投满后, 本期应还的就是借款时看到的第1期
        LendingOnboardingApi.fundListings(mobile, LocalDate.now());
        RepaymentActivity repay = Robolectric.buildActivity(RepaymentActivity.class).setup().get();
        LoanUser.await(() -> text(repay, R.id.repayment_amount).length() > 0);
        assertEquals("1029.07元", text(repay, R.id.repayment_amount));
    }

    @Test
    public void anAmountBeyondIntRangeIsTakenAsNoAmount() throws Exception {
        LoanUser.signIn();
        LoanUser.assess();
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LoanApplyActivity.launch(main, 2);
        LoanApplyActivity apply = Robolectric.buildActivity(LoanApplyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText amount = (EditText) apply.findViewById(R.id.loanAmount);
        LoanUser.await(() -> amount.length() > 0);
        amount.setText("99999999999"); // 超出 int 范围
        assertEquals("请输入借款金额", text(apply, R.id.repaymentPerMonth));
        apply.findViewById(R.id.nextStepButton).performClick();
        LoanUser.await(() -> "请输入借款金额".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 页面里的对象 (试算器与它的 WebView 是私有的) */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
