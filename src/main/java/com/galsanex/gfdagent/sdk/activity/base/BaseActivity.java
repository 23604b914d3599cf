/*
 * Base Activity for pages that host a Cordova web view and make Volley requests. A subclass calls
 * initWebView with its SystemWebView, which loads the plugin config, builds the CordovaWebViewImpl
 * and tags the user agent. From then on, lifecycle callbacks forward to the web view. onResume
 * registers the activity with GFDAgent and, 1.5 s later, runs the page's willAppear JavaScript
 * hook; onStop runs willDisappear. Activity and permission results go to cordovaInterface so
 * plugins receive them. One shared progress dialog is shown by executeRequest and dismissed by the
 * onSuccess and onError callbacks, and onDestroy cancels Volley requests tagged with this
 * activity.
 */
package com.galsanex.gfdagent.sdk.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;

import com.android.volley.Request;
import com.galsanex.cordova.ConfigXmlParser;
import com.galsanex.cordova.CordovaInterfaceImpl;
import com.galsanex.cordova.CordovaWebView;
import com.galsanex.cordova.CordovaWebViewImpl;
import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.cordova.engine.SystemWebViewEngine;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.net.RespError;
import com.galsanex.gfdagent.volley.net.RespListener;
import com.galsanex.gfdagent.volley.net.VolleyUtil;
import com.galsanex.treefinancetools.LogUtil;
import com.galsanex.treefinancetools.StringUtils;
import com.galsanex.treefinancetools.ToastUtils;
import com.galsanex.treefinancetools.VersionUtils;

import icepick.Icepick;

import org.json.JSONException;

public class BaseActivity extends Activity implements GFDAgent.LogOutForbidden,RespError.ICustomError, RespListener.OnRespSuccess {

    /**
     * 进度对话框
     */
    ProgressDialog progressDialog;
    /**
     * CordovaWebView 对象，每个继承本类的page，都可以使用此对象
     */
    protected CordovaWebView webView;
    /**
     * 加载页面的原始url
     */
    protected String originalUrl;
    /**
     * 弹出对话框内容
     */
    protected String loadingMessage;

    /**
     * 页面可见脚本
     */
    String willAppearScript = "javascript:window.DS&&DS.webView&&DS.webView.willAppear({userId:%1$s,token:\"%2$s\"})";

    /**
     * 页面不可见脚本
     */
    String willDisappearScript = "javascript:window.DS&&DS.webView&&DS.webView.willDisappear({userId:%1$s,token:\"%2$s\"})";

    /**
     * CordovaInterface 对象，分发activity的操作给类似activity plugin
     */
    protected CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this){
        @Override
        public Object onMessage(String id, Object data){
            Object obj;
            // Only "onReceivedError" is handled here, and it returns null; every other message id
            // falls through to the default Cordova handling.
            if("onReceivedError".equals(id)){
                //加载出错页面
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bundled error page gets the failed page's originalUrl as a query
                        // parameter.
                        BaseActivity.this.webView.loadUrl("file:///android_asset/tf_sdk_error.html?originalUrl=" + BaseActivity.this.originalUrl);
                        ToastUtils.showShort(BaseActivity.this, R.string.infocomp_h5_connect_error);
                    }
                });
                obj = null;
            }else{
                obj = super.onMessage(id, data);
            }
            return obj;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this newest intent
        // rather than the one that first launched the activity.
        setIntent(intent);
        if(webView != null){
            webView.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes this activity's @State-annotated fields, including those declared in
        // subclasses, into the bundle; onCreate restores them.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Icepick.restoreInstanceState(this, savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            //设置当前Activity
            GFDAgent.getInstance().setCurrentActivity(this);
        }catch(Exception e){e.printStackTrace();}
        // willAppear is skipped until initWebView has run and while the activity is finishing.
        if(webView != null && webView.isInitialized() && !isFinishing()){
            getWindow().getDecorView().requestFocus();
            Handler handler = new Handler();
            //延时触发willAppear事件
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The checks are repeated after the 1500 ms delay because the activity may
                    // have started finishing in the meantime.
                    if(webView != null && webView.isInitialized() && !isFinishing()){
                        // With no login user, this formats to ...willAppear({userId:0,token:""}).
                        // With user id "42" and token "abc", it formats to
                        // ...willAppear({userId:42,token:"abc"}). The id is inserted without
                        // quotes, the token with quotes.
                        webView.loadUrl(String.format(willAppearScript,
                                GFDAgent.getInstance().getLoginUserInfo() == null ? 0 : GFDAgent.getInstance().getLoginUserInfo().getUserId(),
                                GFDAgent.getInstance().getLoginUserInfo() == null ? "" : GFDAgent.getInstance().getLoginUserInfo().getToken()));
                    }
                }
            }, 1500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity is finishing, neither the willDisappear script nor handleStop runs
        // here.
        if(webView != null && webView.isInitialized() && !isFinishing()){
            webView.loadUrl(String.format(willDisappearScript,
                    GFDAgent.getInstance().getLoginUserInfo() == null ? 0 : GFDAgent.getInstance().getLoginUserInfo().getUserId(),
                    GFDAgent.getInstance().getLoginUserInfo() == null ? "" : GFDAgent.getInstance().getLoginUserInfo().getToken()));
            webView.handleStop();
        }
    }


    /**
     * An existing dialog is reused unless forceShow is true, so cancelable and
     * cancelOnTouchOutside only take effect when a new dialog is built. Each call updates the
     * message text. Exceptions, for example from showing on a dead window, are printed and
     * ignored.
     */
    protected void showProgressDialog(String msg, boolean forceShow, boolean cancelable, boolean cancelOnTouchOutside) {
        try{
            if (progressDialog == null || forceShow) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    protected void showMessageDialog(String msg) {
        // Message dialogs cannot be dismissed by the user; only dismissProgressDialog closes them.
        showProgressDialog(msg, false, false, false);
    }

    protected void showLoadingDialog() {
        showMessageDialog(loadingMessage);
    }

    protected void dismissProgressDialog() {
        try{
            // The reference is cleared only when the dialog was showing. A dialog that was created
            // but not shown stays around for the next showProgressDialog call to reuse.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                System.gc();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley cancels only queued requests whose tag is this activity; requests with another
        // tag keep running.
        VolleyUtil.getRequestQueue().cancelAll(this);
        if(webView != null && webView.isInitialized()){
            webView.handleDestroy();
        }
    }

    /**
     * 发起一个volley请求
     *
     * @param req 请求
     * @param isAnimShow 是否显示加载对话框
     */
    protected void executeRequest(Request<?> req, boolean isAnimShow) {
        // The loading dialog shown here is closed by onSuccess or onError, which this class
        // implements as the RespListener callbacks.
        if(isAnimShow){
            showLoadingDialog();
        }
        VolleyUtil.addRequest(req);
    }

    @Override
    public void onSuccess(String path, String response) {
       dismissProgressDialog();
    }

    @Override
    public void onError(int statusCode, String errorMessage, String errorDetail){
        dismissProgressDialog();
        // A blank error message closes the dialog without showing a toast. The toast uses the
        // application context, not this activity.
        if(StringUtils.isNotTrimBlank(errorMessage)){
            ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), errorMessage);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The request code is recorded before launching so that cordovaInterface can match the
        // later onActivityResult to it.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    //额外的扩展方法，返回到调用web页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A JSONException from the plugin layer is logged and swallowed, so the permission
            // result is dropped.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LogUtil.d("JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }

    protected void initWebView(SystemWebView systemWebView){
        // Plugin entries and preferences are read from the "tf_config" XML before webView.init,
        // which needs both.
        ConfigXmlParser parser = new ConfigXmlParser("tf_config");
        parser.parse(this);

        webView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));

        webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // This must follow init because the plugin manager only exists once the web view is
        // initialized.
        cordovaInterface.onCordovaInit(webView.getPluginManager());

        //修改webview的user agent
        StringBuilder ua = new StringBuilder(systemWebView.getSettings().getUserAgentString());
        // Example result: "<default UA> GFDSDK/<app version> (Android; <CHANNEL_CODE>)".
        ua.append(" GFDSDK/").append(GFDAgent.getAppVersion())
                .append(" (Android; ").append(GFDAgent.CHANNEL_CODE).append(")");
        systemWebView.getSettings().setUserAgentString(ua.toString());

        //5.0及以上关闭混合模式，不加载html页面的非安全内容
        if(VersionUtils.hasLollipop()){
            systemWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
}
