package com.ixtetix.flashloan.products;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.fragment.HomeCreditFragment;
import com.ixtetix.flashloan.main.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 信用卡与借钱购物: 首页 B 的信用卡页载入服务端给出的办卡页, 点开一张卡在通用 H5 页打开;
 * 首页 A 的 "办信用卡"、"借钱购物" 入口打开首页接口给出的页面。
 */
public class CreditCardOffersTest extends ProductsTest {

    @Test
    public void creditCardTabLoadsTheOffersAndOpensOneInTheCommonPage() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        String base = System.getProperty(StubServer.PROPERTY);
        WebView web = null;
        for (Fragment page : ((HomeFragment) MainActivity.homeFragment).getChildFragmentManager().getFragments()) {
            if (page instanceof HomeCreditFragment) {
                web = (WebView) page.getView().findViewById(R.id.web_view);
            }
        }
        WebView offers = web;
        until(() -> shadowOf(offers).getLastLoadedUrl() != null);
        assertEquals(base + "/flashloan/page/credit_cards", shadowOf(offers).getLastLoadedUrl());
        String page = http(shadowOf(offers).getLastLoadedUrl(), null);
        assertTrue(page.contains("招商银行YOUNG卡"));
        String card = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">招商银行"));

        assertTrue(shadowOf(offers).getWebViewClient().shouldOverrideUrlLoading(offers, card));
        Intent open = started(main, H5WebCommonActivity.class);
        assertEquals(card, open.getStringExtra("url"));
        H5WebCommonActivity common = Robolectric.buildActivity(H5WebCommonActivity.class, open).setup().get();
        assertEquals("信用卡", ((TextView) common.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(card, shadowOf((WebView) common.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(card).contains("\"auth_did\""));
    }

    @Test
    public void homeShortcutsOpenTheCardAndShoppingPages() throws Exception {
        MainActivity main = home("A", "22.54,114.06");
        String base = System.getProperty(StubServer.PROPERTY);
        assertTrue(AppLauncher.texts(MainActivity.homeFragment.getView()).contains("现金卡"));
        main.findViewById(R.id.tv_tab_credit_card).performClick();
        Intent card = started(main, H5WebCommonActivity.class);
        assertEquals(base + "/flashloan/page/credit_cards", card.getStringExtra("url"));
        assertEquals("信用卡", card.getStringExtra("title"));
        main.findViewById(R.id.tv_tab_shop).performClick();
        Intent shop = started(main, H5WebCommonActivity.class);
        assertEquals(base + "/flashloan/page/credit_cards?shopping=1", shop.getStringExtra("url"));
    }
}
