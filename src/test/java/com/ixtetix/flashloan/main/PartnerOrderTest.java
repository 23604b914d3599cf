package com.ixtetix.flashloan.main;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.daldetec.loan.v3.ui.InitActivity;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.H5RepaymentActivity;
import com.ixtetix.flashloan.main.activity.H5WithdrawActivity;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 职务17: 跟踪合作机构的订单: 确认收款并在机构页面提现, 再在机构页面或机构的 SDK 里还款。 */
public class PartnerOrderTest extends AppStartTest {

    /** 用户在 APP 里申请并绑卡、已审核通过的订单, 确认收款后在机构的提现页提现; 返回回到的订单详情 */
    private static NewOrderDetailsActivity withdrawn(String phone, int xdId) throws Exception {
        String uid = signIn(phone);
        addCard("62220217" + phone.substring(3), phone);
        int orderId = apply(xdId);
        waitText(chooseCard(null, orderId), "审核通过");
        MyLoanActivity loans = myLoans();
        NewOrderDetailsActivity details = (NewOrderDetailsActivity) openOrder(loans, orderId);
        waitText(details, "需您确认后机构才放款");
        assertTrue(texts(details).contains("确认收款"));
        click(details, R.id.btn_one);
        H5WithdrawActivity withdraw = follow(details, H5WithdrawActivity.class);
        String url = shadowOf((WebView) withdraw.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/page/order/withdraw?id=" + orderId));
        assertTrue(post(url).contains("提现成功"));
        details = (NewOrderDetailsActivity) openOrder(loans, orderId);
        waitText(details, "守护信用，请按时还款");
        assertTrue(texts(details).contains("现在就还"));
        return details;
    }

    /** 机构页面上的表单提交 (WebView 里用户点按钮) */
    private static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void partnerLoanIsWithdrawnThenRepaidInTheCreditScoreSdk() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001701", 102);
        click(details, R.id.btn_one);
        Intent sdk = shadowOf(details).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), sdk.getComponent().getClassName());
    }

    @Test
    public void partnerLoanIsRepaidInTheLoanSdk() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001702", 107);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        click(details, R.id.btn_one); // 借款 SDK 的服务打开它的入口, 入口的服务鉴权被拒
        InitActivity init = follow(details, InitActivity.class);
        waitFor("借款 SDK 没有关闭", init::isFinishing);
        assertEquals("借款服务不可用，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerLoanIsRepaidOnTheLendersRepaymentPage() throws Exception {
        NewOrderDetailsActivity details = withdrawn("13800001703", 106);
        click(details, R.id.btn_one);
        H5RepaymentActivity repay = follow(details, H5RepaymentActivity.class);
        WebView web = repay.findViewById(R.id.web_view);
        waitFor("还款页没有打开", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = post(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("第1期10330.00元已还款成功"));
    }
}
