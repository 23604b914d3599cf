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
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.fragment.HomeLoanFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.ProductApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 机构详情 → 授权登录 → 机构的 H5 申请页 → 离开时说 "已经申请": 对着服务端替身, 申请与订单记在用户名下。
 * WebView 在 Robolectric 下不渲染网页: 测试代替它提交机构页上的表单。
 */
@RunWith(RobolectricTestRunner.class)
public class LenderApplyTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
    }

    /** 打开机构 (列表那样只给 id), 申请, 授权: 未勾选协议被拒, 勾选后得到机构的申请页 */
    private Intent authorise(int uid, int xdId) {
        Screens.login(uid, "1380000" + uid, 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PartnerDetailsActivity.class)
                .putExtra("id", xdId).putExtra("institutionName", "");
        Activity details = Robolectric.buildActivity(PartnerDetailsActivity.class, open).setup().get();
        Screens.settle();
        List<String> texts = AppLauncher.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("闪电借") && texts.contains("500元~5000元") && texts.contains("立即申请"));

        details.findViewById(R.id.btn_apply).performClick();
        AuthorizationAgreementActivity agreement = Screens.next(details, AuthorizationAgreementActivity.class);
        assertTrue(AppLauncher.texts(agreement.getWindow().getDecorView()).contains("闪电借申请获取您的以下信息"));
        ((CheckBox) agreement.findViewById(R.id.cb_protocol)).setChecked(false);
        agreement.findViewById(R.id.btn_agree).performClick();
        assertEquals("请同意闪电借授权协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agreement).getNextStartedActivity());

        ((CheckBox) agreement.findViewById(R.id.cb_protocol)).setChecked(true);
        agreement.findViewById(R.id.btn_agree).performClick();
        Screens.settle();
        assertTrue(agreement.isFinishing());
        return Screens.started(agreement, H5ApplyActivity.class);
    }

    @Test
    public void productOpensAndAuthorisingStartsAnApplicationOnTheLendersPage() {
        Intent h5 = authorise(7101, 101);
        assertEquals(101, h5.getIntExtra("xd_id", 0));
        assertEquals(1, h5.getIntExtra("make_order", 0));
        List<ProductApi.Application> apps = ProductApi.applications("7101");
        assertEquals(1, apps.size());
        assertEquals("started", apps.get(0).status);
        assertTrue(h5.getStringExtra("url").endsWith("/flashloan/page/lender?app=" + apps.get(0).id));
    }

    @Test
    public void leavingTheLendersPageAsAppliedMarksTheProductAndOpensAnOrder() throws Exception {
        Intent intent = authorise(7102, 101);
        H5ApplyActivity h5 = Robolectric.buildActivity(H5ApplyActivity.class, intent).setup().get();
        AppLauncher.idle(300);
        String url = intent.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl());

        String page = http(url, null);
        assertTrue(page.contains("闪电借"));
        String app = url.substring(url.indexOf("app=") + 4);
        assertTrue(http(url.replace("/page/lender?app=" + app, "/page/lender/submit"), "app=" + app + "&money=").contains("请填写借款金额"));
        assertTrue(http(url.replace("/page/lender?app=" + app, "/page/lender/submit"), "app=" + app + "&money=3000").contains("申请已提交"));

        HomeLoanFragment.needsRefresh = false;
        h5.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(AppLauncher.texts(leave.getWindow().getDecorView()).contains("您已经申请了吗？"));
        leave.findViewById(R.id.custom_dialog_right).performClick();
        Screens.settle();

        assertTrue(h5.isFinishing());
        assertTrue(HomeLoanFragment.needsRefresh);
        List<ProductApi.Order> orders = ProductApi.orders("7102");
        assertEquals(1, orders.size());
        assertEquals(101, orders.get(0).xdId);
        assertEquals("h5", orders.get(0).kind);
        assertEquals("3000", orders.get(0).money);
        assertEquals("applied", ProductApi.applications("7102").get(0).status);
    }

    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
