package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.mine.activity.ContractSigningProtocolActivity;
import com.ixtetix.flashloan.mine.activity.SignedAgreementActivity;
import com.ixtetix.flashloan.view.ptrloadmordview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import stubserver.CreditApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 资讯与分享、协议帮助与 PDF、合同签署, from the app's start where a caller exists. */
public class ContentJobsTest extends AppStartTest {

    /** The news tab lists the server's articles page by page; an article opens and is shared. */
    @Test
    public void newsListPagesOpenAnArticleAndShareIt() throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        CreditScreens.click(main, R.id.rl_events);
        XListView list = main.findViewById(R.id.lv_news);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        CreditScreens.await(() -> list.getAdapter().getCount() == 6 + rows);
        MainActivity.eventsFragment.onLoadMore();
        CreditScreens.await(() -> list.getAdapter().getCount() == 8 + rows);

        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Activity article = CreditScreens.open(main);
        WebView web = article.findViewById(R.id.web_view);
        assertEquals(System.getProperty("flashloan.server") + "/flashloan/page/article?id=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("信用卡按时还款的五个技巧"));

        CreditScreens.click(article, R.id.title_right_iv);
        SharedTo shared = SharedTo.capture(article);
        assertEquals("信用卡按时还款的五个技巧", shared.params.get("title"));
        assertEquals(shadowOf(web).getLastLoadedUrl(), shared.params.get("url"));
        assertFalse(shared.popup.isShowing());
    }

    /** The help page's PDF link is downloaded and handed to a PDF viewer; the PDF page does the same with its address. */
    @Test
    public void helpPageDownloadsItsPdfGuideForAViewer() throws Exception {
        MainActivity main = (MainActivity) fromSplash();
        CreditScreens.click(main, R.id.rl_me);
        CreditScreens.click(main, R.id.rl_setting);
        Activity settings = CreditScreens.open(main);
        CreditScreens.click(settings, R.id.rl_help);
        Activity help = CreditScreens.open(settings);
        assertEquals("帮助中心", CreditScreens.text(help, R.id.title_tv));
        WebView web = help.findViewById(R.id.web_view);
        String pdf = System.getProperty("flashloan.server") + "/flashloan/page/help/guide.pdf";
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains(pdf));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
        assertPdfViewer(CreditScreens.started(help));

        Activity show = AppLauncher.launch("com.ixtetix.flashloan.main.activity.PDFShowActivity", "url=" + pdf);
        assertPdfViewer(CreditScreens.started(show));
    }

    /** The contract (no screen opens it) names the verified borrower; it is signed once, after the box is ticked. */
    @Test
    public void contractIsReadThenSignedOnce() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        Activity unverified = Robolectric.buildActivity(ContractSigningProtocolActivity.class, new Intent().putExtra("id", 7)).setup().get();
        CreditScreens.await(() -> "请先完成实名认证".equals(CreditScreens.toast()));

        String id = CreditScreens.idCard();
        CreditScreens.verifyRealName(CreditScreens.centre(CreditScreens.credit(main)), id);
        Activity contract = Robolectric.buildActivity(ContractSigningProtocolActivity.class, new Intent().putExtra("id", 7)).setup().get();
        WebView web = contract.findViewById(R.id.web_view);
        CreditScreens.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(id));
        CreditScreens.click(contract, R.id.sign_protocol_and_withdraw_btn);
        assertEquals("请阅读协议并同意协议内容！", CreditScreens.toast());
        CreditScreens.click(contract, R.id.read_and_agreement_cb);
        CreditScreens.click(contract, R.id.sign_protocol_and_withdraw_btn);
        CreditScreens.await(contract::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(contract).getResultCode());
        assertTrue(CreditApi.signed(uid, 7));

        Activity signed = Robolectric.buildActivity(SignedAgreementActivity.class,
                new Intent().putExtra("uid", uid).putExtra("id", 7)).setup().get();
        WebView content = signed.findViewById(R.id.content_wv);
        CreditScreens.await(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("签署"));
        CreditScreens.click(signed, R.id.signed_withdraw_btn);
        CreditScreens.await(() -> "协议已签署".equals(CreditScreens.toast()));
        assertFalse(signed.isFinishing());
        assertFalse(unverified.isFinishing());
    }

    private static void assertPdfViewer(Intent viewer) throws Exception {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(viewer.getData().getPath());
        assertEquals("guide.pdf", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("%PDF"));
    }
}
