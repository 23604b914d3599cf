package com.ixtetix.flashloan.main;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.daldetec.loan.v3.ui.InitActivity;
import com.galsanex.gfdagent.GfdPages;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.GFDHomeActivity;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.H5RepaymentActivity;
import com.ixtetix.flashloan.main.activity.H5WithdrawActivity;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 职务17: 跟踪合作机构的订单 (在 APP 里或机构的 H5 页上申请): 确认收款并在机构页面提现, 再在机构页面或机构的 SDK 里还款。 */
public class PartnerOrderTest extends AppStartTest {

    /**
     * 审核通过的订单, 确认收款后在机构的提现页提现; 返回回到的订单详情。money 为 null: 用户在 APP 里申请并绑卡;
     * 否则在机构的 H5 页申请 money 元 3 个月: 机构拿到资料 (再次查看时) 后按它审核, 收款卡在提现页上填写。
     */
    private static NewOrderDetailsActivity withdrawn(String phone, int xdId, String money) throws Exception {
        String uid = signIn(phone);
        String card = "62220217" + phone.substring(3);
        int orderId;
        MyLoanActivity loans;
        if (money == null) {
            addCard(card, phone);
            orderId = apply(xdId);
            waitText(chooseCard(null, orderId), "审核通过");
            loans = myLoans();
        } else {
            orderId = applyOnLendersPage(uid, xdId, money, "2-3");
            loans = myLoans();
            waitText(openOrder(loans, orderId), "借款审核中，请稍后...");
        }
        NewOrderDetailsActivity details = (NewOrderDetailsActivity) openOrder(loans, orderId);
        waitText(details, "需您确认后机构才放款");
        assertTrue(texts(details), texts(details).contains("确认收款") && (money == null || texts(details).contains(money + "元")));
        click(details, R.id.btn_one);
        H5WithdrawActivity withdraw = follow(details, H5WithdrawActivity.class);
        String url = shadowOf((WebView) withdraw.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/page/order/withdraw?id=" + orderId));
        assertTrue(money == null || http(url, "card=6222").contains("银行卡号有误"));
        assertTrue(http(url, money == null ? "" : "card=" + card).contains("提现成功"));
        details = (NewOrderDetailsActivity) openOrder(loans, orderId);
        waitText(details, "守护信用，请按时还款");
        assertTrue(texts(details).contains("现在就还"));
        return details;
    }

    /** 信用分 SDK 按登录的手机号打开: 在它的注册页注册过后, 再点 "现在就还" 进入它的首页 */
    @Test
    public void partnerLoanIsWithdrawnThenRepaidInTheCreditScoreSdk() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001701", 102, null);
        click(details, R.id.btn_one);
        waitFor("信用分 SDK 没有打开", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent register = shadowOf(details).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getStringExtra("cordova_load_url").contains("mobile=13800001701"));
        JSONObject user = new JSONObject().put("mobile", "13800001701").put("name", "张三").put("idCard", "11010519491231002X");
        GfdPages.submit(GfdPages.webView(GfdPages.open(GFDCordovaCommonActivity.class, register)), "/user/register", user);
        click(details, R.id.btn_one);
        waitFor("信用分 SDK 没有打开", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(GFDHomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partnerLoanIsRepaidInTheLoanSdk() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001702", 107, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        click(details, R.id.btn_one); // 借款 SDK 的服务打开它的入口, 入口的服务鉴权被拒
        InitActivity init = follow(details, InitActivity.class);
        waitFor("借款 SDK 没有关闭", init::isFinishing);
        assertEquals("借款服务不可用，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    /** 在机构的 H5 页申请的借款: 机构按申请的金额审核, 在它的页面上提现、还款 */
    @Test
    public void loanAppliedForOnTheLendersPageIsWithdrawnAndRepaidThere() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001703", 106, "3000");
        click(details, R.id.btn_one);
        H5RepaymentActivity repay = follow(details, H5RepaymentActivity.class);
        WebView web = repay.findViewById(R.id.web_view);
        waitFor("还款页没有打开", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = http(shadowOf(web).getLastLoadedUrl(), "");
        assertTrue(page, page.contains("第1期1033.00元已还款成功"));
    }
}
