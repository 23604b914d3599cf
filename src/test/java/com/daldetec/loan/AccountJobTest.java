package com.daldetec.loan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.dialog.VerifyCodeDialog;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.dialog.CouponChooseDialog;
import com.daldetec.loan.v3.ui.CouponActivity;
import com.daldetec.loan.v3.ui.LoanRecordActivity;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import stubserver.LendingAccountApi;
import stubserver.LendingOnboardingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账户: 用户与入口, 借款记录与优惠券, 用一张优惠券还本期, 不足的部分从绑定的银行卡代扣 (短信验证); 两笔借款先还先到期的一期. */
public class AccountJobTest extends SdkTest {

    @Test
    public void listsRecordsAndCouponsThenRepaysWithACouponAndTheCardsWithholding() throws Exception {
        String mobile = LoanUser.signIn();
        LoanUser.bindCard(mobile);
        Map<String, String> realName = new HashMap<>();
        realName.put("RealName", "周八");
        realName.put("IdNumber", "110108199003070032");
        assertEquals(0, SdkProcess.call(ApiEndpoints.getInstance().idNumberAuthUrl, realName).getInt("Result"));
        LoanUser.assess();
        assertEquals(0, SdkProcess.createListing("3000", "3", "12.0", true, "2", "103")); // 3000 元 3 期
        LendingOnboardingApi.fundListings(mobile, LocalDate.now()); // 出借人投满

        // 账户页: 用户的姓名与手机号, 优惠券与更多功能的入口
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_user).performClick();
        LoanUser.await(() -> main.findViewById(R.id.account_name) != null && "Hi,周八".equals(text(main, R.id.account_name)));
        assertEquals(mobile, text(main, R.id.account_mobile));
        LoanUser.await(() -> main.findViewById(R.id.coupon_container).isShown());
        assertTrue(main.findViewById(R.id.other_feature_container).isShown());

        // 账户页 → 借款记录: 还款中的借款, 点开去还款
        LoanRecordActivity records = Robolectric.buildActivity(LoanRecordActivity.class, new Intent(app, LoanRecordActivity.class)).setup().get();
        ListView list = (ListView) records.findViewById(android.R.id.list);
        LoanUser.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("￥3000", text(row, R.id.amount));
        assertEquals("还款中", text(row, R.id.status));
        assertEquals("3 个月", text(row, R.id.loan_period));
        list.performItemClick(row, 0, 0);
        Intent repayPage = shadowOf(records).getNextStartedActivity();
        assertEquals(RepaymentActivity.class.getName(), repayPage.getComponent().getClassName());

        // 账户页 → 优惠券: 可用的在前, 过期的灰显
        CouponActivity couponPage = Robolectric.buildActivity(CouponActivity.class, new Intent(app, CouponActivity.class)).setup().get();
        ListView coupons = (ListView) couponPage.findViewById(android.R.id.list);
        LoanUser.await(() -> coupons.getAdapter().getCount() == 2);
        assertEquals("20", text(coupons.getAdapter().getView(0, null, coupons), R.id.value));
        assertEquals(1, coupons.getAdapter().getItemViewType(1));

        // 还款: 本期是借款时还款计划的第1期 1029.07 元, 用 20 元券, 余下 1009.07 元由银行卡代扣
        RepaymentActivity repay = Robolectric.buildActivity(RepaymentActivity.class, repayPage).setup().get();
        LoanUser.await(() -> "1 张优惠券可用".equals(text(repay, R.id.repayment_coupon))
                && text(repay, R.id.repayment_amount).length() > 0);
        assertEquals("1029.07元", text(repay, R.id.repayment_amount));
        repay.findViewById(R.id.repayment_coupon).performClick();
        AppLauncher.idle(100);
        CouponChooseDialog panel = (CouponChooseDialog) repay.getSupportFragmentManager().findFragmentByTag("CouponChoosePanel");
        ListView choices = (ListView) panel.getView().findViewById(android.R.id.list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("优惠券抵扣 20 元", text(repay, R.id.repayment_coupon));

        repay.findViewById(R.id.submit_btn).performClick();
        Dialog[] dialog = new Dialog[1];
        LoanUser.await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof VerifyCodeDialog
                && ((VerifyCodeDialog) dialog[0]).getTradeId() != null); // 银行已发出代扣验证码
        VerifyCodeDialog verify = (VerifyCodeDialog) dialog[0];
        assertEquals("1009.07元", ((TextView) verify.findViewById(R.id.amount)).getText().toString());
        ((EditText) verify.findViewById(R.id.verify_code)).setText(LendingAccountApi.lastSms(mobile));
        verify.findViewById(R.id.confirm_btn).performClick();
        LoanUser.await(() -> "第1期还款成功".equals(ShadowToast.getTextOfLatestToast()));
        LoanUser.await(() -> LocalDate.now().plusMonths(2).toString().equals(text(repay, R.id.repayment_date)));
        assertEquals("暂无可用优惠券", text(repay, R.id.repayment_coupon));

        // 再借 2000 元 6 期: 它的第1期 (下月) 先于头一笔的第2期到期; 首页的待还与点开的还款页都是它
        assertEquals(0, SdkProcess.createListing("2000", "6", "13.0", true, "2", "103"));
        LendingOnboardingApi.fundListings(mobile, LocalDate.now());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoanUser.await(() -> "352.09".equals(text(home, R.id.repayment_amount)));
        home.findViewById(R.id.repayment_layout).performClick();
        RepaymentActivity second = Robolectric.buildActivity(RepaymentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        LoanUser.await(() -> text(second, R.id.repayment_amount).length() > 0);
        assertEquals("352.09元", text(second, R.id.repayment_amount));
        assertEquals(LocalDate.now().plusMonths(1).toString(), text(second, R.id.repayment_date));
        ShadowToast.reset();
        second.findViewById(R.id.submit_btn).performClick();
        LoanUser.await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != verify && dialog[0] instanceof VerifyCodeDialog
                && ((VerifyCodeDialog) dialog[0]).getTradeId() != null);
        ((EditText) dialog[0].findViewById(R.id.verify_code)).setText(LendingAccountApi.lastSms(mobile));
        dialog[0].findViewById(R.id.confirm_btn).performClick();
        LoanUser.await(() -> "第1期还款成功".equals(ShadowToast.getTextOfLatestToast()));
        // 两笔的下一期同日到期: 先借的那笔在前
        LoanUser.await(() -> "1029.07元".equals(text(second, R.id.repayment_amount)));
        assertEquals(LocalDate.now().plusMonths(2).toString(), text(second, R.id.repayment_date));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
