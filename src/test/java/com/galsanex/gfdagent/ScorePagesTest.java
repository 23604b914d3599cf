package com.galsanex.gfdagent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.activity.AboutActivity;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.PDFActivity;
import com.galsanex.gfdagent.sdk.activity.UserSettingActivity;
import com.galsanex.gfdagent.sdk.activity.WebClientActivity;
import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScorePagesTest {

    private final String mobile = GfdPages.newMobile();

    @Before
    public void setUp() throws Exception {
        GfdPages.start();
    }

    @Test
    public void pdfActivityShowsTheContractDownloadedFromTheScoreService() throws Exception {
        GfdPages.registerAndShow(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "金卡");
        String url = DsApi.appendCommonParams(String.format(DsApi.appBaseUrl, "/contract/1.pdf"));
        PDFActivity pdf = GfdPages.open(PDFActivity.class, new Intent().putExtra("pdfUrl", url).putExtra("pdfTitle", "借款合同"));
        AppLauncher.idle(1500);

        assertEquals("借款合同", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        File file = new File(pdf.getCacheDir(), "1.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").contains("(Contract 1 of user "));
        FrameLayout root = (FrameLayout) pdf.findViewById(R.id.remote_pdf_root);
        assertEquals(R.id.tf_pdfViewPager, root.getChildAt(0).getId());
        // 页面由 PdfRenderer (pdfium) 绘制, Robolectric 没有它: 这里只查分页器已接上下载的文件
        assertTrue(((ViewPager) root.getChildAt(0)).getAdapter() != null);
    }

    @Test
    public void aContractThatIsNotTheUsersFailsToLoad() throws Exception {
        GfdPages.registerAndShow(Robolectric.buildActivity(Activity.class).setup().get(), mobile, null);
        String url = DsApi.appendCommonParams(String.format(DsApi.appBaseUrl, "/contract/1.pdf"));
        PDFActivity pdf = GfdPages.open(PDFActivity.class, new Intent().putExtra("pdfUrl", url));
        AppLauncher.idle(1500);
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void userSettingShowsTheAccountAndOpensFaqPrivacyAndAbout() throws Exception {
        GfdPages.registerAndShow(Robolectric.buildActivity(Activity.class).setup().get(), mobile, null);
        UserSettingActivity setting = GfdPages.open(UserSettingActivity.class, new Intent());
        assertEquals(mobile, ((TextView) setting.findViewById(R.id.tv_user_setting_phone)).getText().toString());

        setting.findViewById(R.id.llyt_cjwt).performClick();
        Intent faq = shadowOf(setting).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(String.format(DsApi.h5BaseUrl, "/faq?platform=android"), faq.getStringExtra("cordova_load_url"));
        // 这两页不带用户的 token, 不是哪个用户的页: 服务照常给出, 不说登录超时
        String faqPage = AppStartTest.http(shadowOf(GfdPages.webView(GfdPages.open(GFDCordovaCommonActivity.class, faq))).getLastLoadedUrl(), null);
        assertTrue(faqPage, faqPage.contains("<title>/faq</title></head><body></body>"));
        setting.findViewById(R.id.llyt_ysaq).performClick();
        Intent privacy = shadowOf(setting).getNextStartedActivity();
        assertTrue(privacy.getStringExtra("cordova_load_url").endsWith("/gfd/h5v2/tos_privacy_policy?platform=android"));
        String privacyPage = AppStartTest.http(shadowOf(GfdPages.webView(GfdPages.open(GFDCordovaCommonActivity.class, privacy))).getLastLoadedUrl(), null);
        assertTrue(privacyPage, privacyPage.contains("<title>/tos_privacy_policy</title></head><body></body>"));
        setting.findViewById(R.id.llyt_gywm).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity aboutPage = GfdPages.open(AboutActivity.class, about);
        assertEquals("关于功夫贷", ((TextView) aboutPage.findViewById(R.id.tv_title)).getText().toString());
        aboutPage.findViewById(R.id.llyt_about).performClick();
        assertEquals("联系我们", shadowOf(aboutPage).getNextStartedActivity().getStringExtra("cordova_title"));
    }

    @Test
    public void webClientReturnsTheCookiesOfTheSiteOnceTheVisitReachesTheEndPage() throws Exception {
        String site = System.getProperty("flashloan.server") + "/gfd/h5v2";
        Intent intent = new Intent().putExtra("visit_title", "邮箱登录")
                .putExtra("visit_url", new String[]{site + "/mail/login"})
                .putExtra("end_urls", new String[]{site + "/mail/inbox"})
                .putExtra("website", "mail");
        WebClientActivity client = GfdPages.open(WebClientActivity.class, intent);
        SystemWebView web = (SystemWebView) client.findViewById(R.id.custom_webview);
        assertEquals(site + "/mail/login", shadowOf(web).getLastLoadedUrl());

        // 网站登录成功后写了 cookie, 跳到收件箱
        CookieManager.getInstance().setCookie(site + "/mail/inbox", "sid=abc123");
        shadowOf(web).getWebViewClient().onPageFinished(web, site + "/mail/login");
        assertTrue(!client.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, site + "/mail/inbox?folder=1");

        assertTrue(client.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
        Intent result = shadowOf(client).getResultIntent();
        assertEquals("sid=abc123", result.getStringExtra("end_cookies"));
        assertEquals("mail", result.getStringExtra("website"));
        assertEquals(site + "/mail/inbox?folder=1", result.getStringExtra("end_url"));
    }
}
