package com.galsanex.gfdagent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.cordova.engine.SystemWebViewEngine;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.pulltorefresh.library.PullToRefreshWebView;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.GFDHomeActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 测试里扮演 H5 页面和宿主: 启动 SDK、调用 Cordova 插件、向信用分服务提交表单. */
public final class GfdPages {
    private static int callbacks;
    private static long mobiles = System.currentTimeMillis() % 100000000L;

    /** 本 JVM 里没用过的手机号 (服务端每 JVM 一个, 状态不重置). */
    static String newMobile() {
        return String.format("139%08d", ++mobiles % 100000000L);
    }

    /** 宿主 MyApplication 启动时做的: GFDAgent.init(application). */
    static void start() throws Exception {
        StubServer.ensureRunning();
        // 用户已授予定位、存储和电话权限
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        GFDAgent.init(RuntimeEnvironment.getApplication());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppLauncher.idle(300);
        return activity;
    }

    public static SystemWebView webView(Activity page) {
        return ((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
    }

    /** 页面里的 window._cordovaNative */
    static SystemWebViewEngine.ExposedJsApi bridge(SystemWebView webView) {
        return (SystemWebViewEngine.ExposedJsApi) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.JS_INTERFACE_NAME);
    }

    /**
     * 页面的 exec(service, action, args): 返回插件的回调 [成功?, 状态, 结果...]
     */
    static JSONArray exec(SystemWebView webView, String service, String action, Object... args) throws Exception {
        String id = service + (++callbacks);
        bridge(webView).exec(service, action, id, new JSONArray(args).toString());
        AppLauncher.idle(200);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",";
        assertEquals(prefix, js == null || !js.startsWith(prefix) ? js : prefix);
        return new JSONArray("[" + js.substring(prefix.length(), js.length() - ",false);".length()) + "]");
    }

    /** 以 EncryptPlugin 加密表单, 像页面一样提交给信用分网关, 返回应答. */
    public static JSONObject submit(SystemWebView webView, String path, JSONObject fields) throws Exception {
        JSONObject form = exec(webView, "EncryptPlugin", "encrypt", fields).getJSONArray(2).getJSONObject(0);
        StringBuilder body = new StringBuilder();
        for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.append(body.length() == 0 ? "" : "&").append(key).append('=')
                    .append(URLEncoder.encode(form.getString(key), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(String.format(DsApi.appBaseUrl, path)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * 宿主以手机号 show: 新用户先到注册页, 在页面上注册 (可再申请一张卡), 再 show 就登录并进入首页.
     * 返回 show 启动的首页 Intent.
     */
    static Intent registerAndShow(Activity host, String mobile, String card) throws Exception {
        GFDAgent.show(host, mobile);
        AppLauncher.idle(1500);
        Intent registerPage = shadowOf(host).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), registerPage.getComponent().getClassName());
        SystemWebView page = webView(open(GFDCordovaCommonActivity.class, registerPage));
        JSONObject fields = new JSONObject().put("mobile", mobile).put("name", "张三").put("idCard", "330100199001011234");
        assertEquals(true, submit(page, "/user/register", fields).getBoolean("success"));
        GFDAgent.show(host, mobile);
        AppLauncher.idle(1500);
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(GFDHomeActivity.class.getName(), home.getComponent().getClassName());
        if (card != null) {
            assertEquals(true, submit(page, "/application/apply", new JSONObject().put("cardName", card)).getBoolean("success"));
        }
        return home;
    }
}
