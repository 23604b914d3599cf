package com.galsanex.gfdagent;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.PDFActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.GfdApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {

    private GFDCordovaCommonActivity page;
    private SystemWebView webView;

    @Before
    public void setUp() throws Exception {
        GfdPages.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent home = GfdPages.registerAndShow(host, GfdPages.newMobile(), "金卡");
        page = GfdPages.open(GFDCordovaCommonActivity.class, new Intent()
                .putExtra("cordova_load_url", home.getStringExtra("cordova_load_url"))
                .putExtra("cordova_title", "信用分"));
        webView = GfdPages.webView(page);
    }

    @Test
    public void configDeviceAndEncryptPluginsAnswerThePage() throws Exception {
        JSONObject config = GfdPages.exec(webView, "AppConfig", "load").getJSONArray(2).getJSONObject(0);
        assertEquals(GFDAgent.getInstance().getLoginUserInfo().getToken(), config.getString("token"));
        assertEquals(System.getProperty("flashloan.server") + "/gfd/h5v2%1$s/", config.getString("page_url"));
        GfdPages.exec(webView, "AppConfig", "set", "lastCard", "金卡");
        assertEquals("[true,1,[\"金卡\"]]", GfdPages.exec(webView, "AppConfig", "get", "lastCard").toString());

        JSONObject params = GfdPages.exec(webView, "DeviceRootedPlugin", "params").getJSONArray(2).getJSONObject(0);
        assertEquals(GFDAgent.getInstance().getLoginUserInfo().getUserId(), params.getString("userid"));
        assertEquals("FL001", params.getString("channel"));

        JSONObject form = GfdPages.exec(webView, "EncryptPlugin", "encrypt", new JSONObject().put("amount", "5000"))
                .getJSONArray(2).getJSONObject(0);
        assertEquals(GFDAgent.ENC_AES, form.getString("encSeq"));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(GFDAgent.AES_KEY, Base64.NO_WRAP), "AES"));
        JSONObject plain = new JSONObject(new String(aes.doFinal(Base64.decode(form.getString("params"), Base64.NO_WRAP)), StandardCharsets.UTF_8));
        assertEquals("5000", plain.getString("amount"));
        assertEquals(GFDAgent.getInstance().getLoginUserInfo().getToken(), plain.getString("token"));
    }

    @Test
    public void businessLogReportsThePagesStepsToTheScoreService() throws Exception {
        int before = GfdApi.logs("step").size();
        assertEquals("[true,1,[]]", GfdPages.exec(webView, "BusinessLog", "logWithStep", "apply_submit").toString());
        GfdPages.exec(webView, "BusinessLog", "logBlackBox", "apply_submit");
        AppLauncher.idle(1000);

        JSONObject step = new JSONObject(GfdApi.logs("step").get(before).toString());
        assertEquals("apply_submit", step.getString("step"));
        assertEquals(GFDAgent.getInstance().getLoginUserInfo().getUserId(), step.getString("userId"));
        assertFalse(GfdApi.logs("blackbox").get(GfdApi.logs("blackbox").size() - 1).get("blackBox").getAsString().isEmpty());
    }

    @Test
    public void geoLocationAnswersWithTheLocationOnceThePermissionIsGranted() throws Exception {
        System.setProperty("baidu.location", "30.27,120.15,浙江省");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String id = "GeoLocation" + System.nanoTime();
        // 没有定位权限: 先申请, 用户允许后才定位
        GfdPages.bridge(webView).exec("GeoLocation", "getCurrentPosition", id, "[]");
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.onRequestPermissionsResult(13, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppLauncher.idle(200);

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"" + id + "\",true,1,["));
        JSONObject position = new JSONObject(js.substring(js.indexOf("[") + 1, js.lastIndexOf("]")));
        assertEquals("浙江省", position.getString("province"));
        assertEquals("30.27", position.getJSONObject("coords").getString("latitude"));
        assertEquals("120.15", position.getJSONObject("coords").getString("longitude"));
    }

    @Test
    public void appPluginCopiesAndOpensTheContractPdf() throws Exception {
        GfdPages.bridge(webView).exec("AppPlugin", "clipboard", "AppPlugin0", "[\"FL-0001\"]");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FL-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("[true,1,[]]", GfdPages.exec(webView, "AppPlugin", "openPDF", "http://x/contract/1.pdf", "借款合同").toString());
        Intent pdf = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("借款合同", pdf.getStringExtra("pdfTitle"));
    }

    @Test
    public void thePageLearnsOfUnknownPluginsAndActions() throws Exception {
        assertEquals("[false,2,[]]", GfdPages.exec(webView, "Camera", "takePicture").toString());
        assertEquals("[false,7,[]]", GfdPages.exec(webView, "DeviceRootedPlugin", "reboot").toString());
        JSONArray bad = GfdPages.exec(webView, "AppPlugin", "clipboard");
        assertEquals(8, bad.getInt(1));
    }
}
