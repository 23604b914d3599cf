package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.AuthorizationAgreementActivity;
import com.ixtetix.flashloan.main.activity.H5ApplyActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.fragment.HomeLoanFragment;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ProductApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页列表 → 机构详情 → 授权登录 → 机构的 H5 申请页 → 离开时说 "已经申请": 对着服务端替身, 申请与订单记在用户名下。
 * WebView 在 Robolectric 下不渲染网页: 测试代替它提交机构页上的表单。
 */
public class LenderApplyTest extends ProductsTest {

    private String uid;
    private MainActivity main;

    /** 登录后在列表里打开 "深圳速贷", 申请, 授权: 未勾选协议被拒, 勾选后得到机构的申请页 */
    private Intent authorise(String phone) throws Exception {
        main = home("B", "22.54,114.06");
        uid = login(main, phone);
        Activity details = openProduct(main, "深圳速贷");
        List<String> texts = AppLauncher.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("深圳速贷") && texts.contains("2000元~1万元") && texts.contains("立即申请"));

        details.findViewById(R.id.btn_apply).performClick();
        AuthorizationAgreementActivity agreement = next(details, AuthorizationAgreementActivity.class);
        assertTrue(AppLauncher.texts(agreement.getWindow().getDecorView()).contains("深圳速贷申请获取您的以下信息"));
        ((CheckBox) agreement.findViewById(R.id.cb_protocol)).setChecked(false);
        agreement.findViewById(R.id.btn_agree).performClick();
        assertEquals("请同意深圳速贷授权协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agreement).getNextStartedActivity());

        ((CheckBox) agreement.findViewById(R.id.cb_protocol)).setChecked(true);
        agreement.findViewById(R.id.btn_agree).performClick();
        settle();
        assertTrue(agreement.isFinishing());
        return started(agreement, H5ApplyActivity.class);
    }

    @Test
    public void productOpensAndAuthorisingStartsAnApplicationOnTheLendersPage() throws Exception {
        Intent h5 = authorise("13800007101");
        assertEquals(104, h5.getIntExtra("xd_id", 0));
        assertEquals(1, h5.getIntExtra("make_order", 0));
        List<ProductApi.Application> apps = ProductApi.applications(uid);
        assertEquals(1, apps.size());
        assertEquals("started", apps.get(0).status);
        assertTrue(h5.getStringExtra("url").endsWith("/flashloan/page/lender?app=" + apps.get(0).id));
    }

    @Test
    public void leavingTheLendersPageAsAppliedMarksTheProductAndOpensAnOrder() throws Exception {
        Intent intent = authorise("13800007102");
        H5ApplyActivity h5 = Robolectric.buildActivity(H5ApplyActivity.class, intent).setup().get();
        settle();
        String url = intent.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl());

        String page = http(url, null);
        assertTrue(page, page.contains("深圳速贷") && page.contains("<option value=\"2-3\">3个月</option>"));
        String app = url.substring(url.indexOf("app=") + 4);
        String submit = url.replace("/page/lender?app=" + app, "/page/lender/submit");
        assertTrue(http(submit, "app=" + app + "&money=").contains("请填写借款金额"));
        assertTrue(http(submit, "app=" + app + "&money=3000&term=2-3").contains("申请已提交"));

        HomeLoanFragment.needsRefresh = false;
        h5.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(AppLauncher.texts(leave.getWindow().getDecorView()).contains("您已经申请了吗？"));
        leave.findViewById(R.id.custom_dialog_right).performClick();
        settle();

        assertTrue(h5.isFinishing());
        assertTrue(HomeLoanFragment.needsRefresh);
        List<ProductApi.Order> orders = ProductApi.orders(uid);
        assertEquals(1, orders.size());
        assertEquals(104, orders.get(0).xdId);
        assertEquals("h5", orders.get(0).kind);
        assertEquals("3000", orders.get(0).money);
        // 我的借款里是机构页上选的期限
        main.findViewById(R.id.rl_me).performClick();
        settle();
        MainActivity.meFragment.getView().findViewById(R.id.rl_myloan).performClick();
        MyLoanActivity loans = next(main, MyLoanActivity.class);
        until(() -> AppLauncher.texts(loans.getWindow().getDecorView()).contains("3个月"));
        List<String> loan = AppLauncher.texts(loans.getWindow().getDecorView());
        assertTrue(loan.toString(), loan.contains("深圳速贷") && loan.contains("3000元") && loan.contains("3个月"));
        assertEquals("applied", ProductApi.applications(uid).get(0).status);
    }
}
