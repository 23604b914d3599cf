package com.galsanex.gfdagent.sdk.activity;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.cordova.engine.SystemWebChromeClient;
import com.galsanex.cordova.engine.SystemWebViewClient;
import com.galsanex.cordova.engine.SystemWebViewEngine;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.gfdagent.sdk.widget.CustomWebView;
import com.galsanex.treefinancetools.CookieUtils;
import com.galsanex.treefinancetools.GlobalScreenShot;
import com.galsanex.treefinancetools.LogUtil;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.StringUtils;
import com.galsanex.treefinancetools.ToastUtils;
import com.galsanex.treefinancetools.ViewUtils;
import com.galsanex.treefinancetools.pojo.CCookie;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebClientActivity extends BaseActivity implements View.OnClickListener, CustomWebView.OnVisitEndUrl {

    ImageButton backButton;
    CustomWebView webView2;
    TextView titleView;
    ImageButton operationButton;
    String[] visitUrls;
    String[] endUrls;
    ImageView loadingView;
    View shadeView;
    RelativeLayout headerLayout;
    String visitTitle;
    // 是否使用PC端UA打开网页 true 是  ; false 否
    boolean usePcUa;
    String secondaryUrl;
    // 网站名称
    String website;

    // 注入的js
    HashMap<String, String> jsMap;
    // web注入的css
    HashMap<String, String> cssMap;

    private void initViews() {
        webView2 = (CustomWebView) ViewUtils.findViewById(this, R.id.custom_webview);
        titleView = (TextView) ViewUtils.findViewById(this, R.id.tv_title);
        operationButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_operation);
        backButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_back);
        loadingView = (ImageView) ViewUtils.findViewById(this, R.id.loading_iv);
        shadeView = ViewUtils.findViewById(this, R.id.shade_view);
        headerLayout = (RelativeLayout) ViewUtils.findViewById(this, R.id.llyt_header);

        backButton.setOnClickListener(this);

        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this, "agent_navbar_background_COLOR",
                getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setTextColor(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));

        ViewUtils.findViewById(this, R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        operationButton.setImageResource(R.drawable.refresh2x);
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });

        // 设置颜色
        operationButton.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));
        backButton.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_client_infocomp);
        // 初始化布局
        initViews();
        Intent intent = getIntent();
        visitTitle = intent.getStringExtra("visit_title");
        visitUrls = intent.getStringArrayExtra("visit_url");
        usePcUa = intent.getBooleanExtra("usePCUA", false);
        secondaryUrl = intent.getStringExtra("secondaryUrl");
        website = intent.getStringExtra("website");
        String jsArray = intent.getStringExtra("insert_js");
        // 初始化注入js
        if (StringUtils.isNotTrimBlank(jsArray)) {
            jsMap = new HashMap<>();
            try {
                JSONArray array = new JSONArray(jsArray);
                JSONObject object = null;
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    jsMap.put(object.optString("key"), object.optString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 初始化注入css
        String ccsArray = intent.getStringExtra("insert_css");
        if (StringUtils.isNotTrimBlank(ccsArray)) {
            cssMap = new HashMap<>();
            try {
                JSONArray array = new JSONArray(ccsArray);
                JSONObject object = null;
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    cssMap.put(object.optString("key"), object.optString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ViewUtils.setInvisible(operationButton, false);
        titleView.setText(visitTitle);
        endUrls = intent.getStringArrayExtra("end_urls");
        webView2.setScreenshot(new GlobalScreenShot(this));
        webView2.setOnVisitEndUrl(this);
        initWebView(webView2);
        webView2.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) webView.getEngine()) {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    ViewUtils.setGone(loadingView, false);
                    ViewUtils.setGone(shadeView, false);
                    startLoadingAnimation();
                }else {
                    ViewUtils.setGone(loadingView, true);
                    ViewUtils.setGone(shadeView, true);
                    stopLoadingAnimation();
                }
            }
        });
        webView2.setWebViewClient(
                new SystemWebViewClient((SystemWebViewEngine) webView.getEngine()) {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        view.loadData("", "", null);
                        ToastUtils.showShort(GFDAgent.getInstance().getContext(), R.string.infocomp_h5_connect_error);
                    }
                }

        );
        // 采集前需要注入js和css (如果有值)
        webView2.setupVisit(visitUrls, endUrls, jsMap, cssMap, usePcUa, webView);

        WebSettings webSettings = webView2.getSettings();
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);  //启用内置缩放装置
        webSettings.setUseWideViewPort(true);      //支持viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //自适应屏幕
        /*以概览模式加载网页*/
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(true);  //显示缩放工具


        originalUrl = visitUrls[0];
        clearCookiesAndCache();
        webView.loadUrl(originalUrl);
    }

    void startLoadingAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    void stopLoadingAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    private void clearCookiesAndCache() {

        ArrayList<CCookie> cCookies = CookieUtils.getAllCookieFromDB(this);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        if (webView != null) {
            webView.getCookieManager().clearCookies();
            webView.clearHistory();
            webView.clearCache();
        }
        if (webView2 != null) {
            webView2.clearFormData();
            webView2.clearCache(true);
            webView2.clearHistory();
        }
        removeCookiesForVisitUrls(cCookies);
        syncCookiesToWebView(cCookies);
    }

    void removeCookiesForVisitUrls(ArrayList<CCookie> cCookieList) {
        ArrayList<CCookie> needRemove = new ArrayList<>();
        if (visitUrls != null) {
            for (String url : visitUrls) {
                Uri uri = Uri.parse(url);
                String[] split = uri.getHost().split("\\.");
                String targetHost = uri.getHost();
                if (split.length > 2) {
                    targetHost = split[split.length - 2] + "." + split[split.length - 1];
                }
                for (CCookie cookie : cCookieList) {
                    if (cookie.getDomain().contains(targetHost)) {
                        needRemove.add(cookie);
                        LogUtil.e("remove cookie1:" + cookie.toString());
                    }
                    if (url.contains("126") && cookie.getDomain().contains("163.com")) {
                        needRemove.add(cookie);
                        LogUtil.e("remove cookie2:" + cookie.toString());
                        continue;
                    }
                    if (url.contains("163") && cookie.getDomain().contains("126.com")) {
                        needRemove.add(cookie);
                        LogUtil.e("remove cookie3:" + cookie.toString());
                    }
                }
            }
        }
        cCookieList.removeAll(needRemove);
    }

    void syncCookiesToWebView(ArrayList<CCookie> cCookieList) {
        for (CCookie cookie : cCookieList) {
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append(cookie.getName())
                    .append("=")
                    .append(cookie.getValue())
                    .append("; ")
                    .append("domain=")
                    .append(cookie.getDomain())
                    .append("; ")
                    .append("path=")
                    .append(cookie.getPath());
            LogUtil.e("set cookie:" + cookie.getName() + "; domain=" + cookie.getDomain());
            webView.getCookieManager().setCookie(cookie.getDomain(), sbCookie.toString());
            webView.getCookieManager().flush();
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onVisitEnd(String endUrl, String cookies, String userAgent) {
        LogUtil.i("TAG", "end cookies-->" + (cookies == null ? 0 : cookies.length()) + " chars");
        LogUtil.i("TAG", "end url-->" + endUrl);
        LogUtil.i("TAG", "end header-->" + userAgent);
        // 并且设置返回数据
        clearCookiesAndCache();
        Intent intent = new Intent();
        intent.putExtra("end_cookies", StringUtils.isTrimBlank(cookies) ? "" : cookies);
        intent.putExtra("end_url", StringUtils.isTrimBlank(endUrl) ? "" : endUrl);
        intent.putExtra("end_header", StringUtils.isTrimBlank(userAgent) ? "" : userAgent);
        intent.putExtra("website", website);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVisitFailed(String message) {
        if (StringUtils.isNotTrimBlank(message)) {
            ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), message);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {
            clearCookiesAndCache();
            this.finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void reloadPage() {
        ValueAnimator animator = null;
        if (operationButton.getTag() != null && operationButton.getTag() instanceof ValueAnimator) {
            animator = (ValueAnimator) operationButton.getTag();
        }
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(operationButton, "rotation", 0, 720f);
            animator.setDuration(1700);
            animator.setEvaluator(new FloatEvaluator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.start();
        operationButton.setTag(animator);
        webView2.reload();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_back) {
            clearCookiesAndCache();
            finish();
        }
    }
}
