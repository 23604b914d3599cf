package com.ixtetix.flashloan.products;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.main.fragment.HomeCreditFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 信用卡与借钱购物: 首页 B 的信用卡页载入服务端给出的办卡页, 点开一张卡在通用 H5 页打开;
 * 首页 A 的 "办信用卡"、"借钱购物" 入口打开首页接口给出的页面。
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardOffersTest {
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = StubServer.ensureRunning();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.settle();
        return host;
    }

    @Test
    public void creditCardTabLoadsTheOffersAndOpensOneInTheCommonPage() throws Exception {
        Screens.login(7301, "13800007301", 2);
        FragmentActivity host = host(new HomeCreditFragment());
        WebView web = (WebView) host.findViewById(R.id.web_view);
        Screens.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String offers = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/flashloan/page/credit_cards", offers);
        String page = LenderApplyTest.http(offers, null);
        assertTrue(page.contains("招商银行YOUNG卡"));
        String card = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">招商银行"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, card));
        Intent open = Screens.started(host, H5WebCommonActivity.class);
        assertEquals(card, open.getStringExtra("url"));
        H5WebCommonActivity common = Robolectric.buildActivity(H5WebCommonActivity.class, open).setup().get();
        assertEquals("信用卡", ((TextView) common.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(card, shadowOf((WebView) common.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(card).contains("\"auth_did\""));
    }

    @Test
    public void homeShortcutsOpenTheCardAndShoppingPages() {
        FragmentActivity host = host(new HomeNewFragment());
        assertTrue(AppLauncher.texts(host.getWindow().getDecorView()).contains("现金卡"));
        host.findViewById(R.id.tv_tab_credit_card).performClick();
        Intent card = Screens.started(host, H5WebCommonActivity.class);
        assertEquals(base + "/flashloan/page/credit_cards", card.getStringExtra("url"));
        assertEquals("信用卡", card.getStringExtra("title"));
        host.findViewById(R.id.tv_tab_shop).performClick();
        Intent shop = Screens.started(host, H5WebCommonActivity.class);
        assertEquals(base + "/flashloan/page/credit_cards?shopping=1", shop.getStringExtra("url"));
    }
}
