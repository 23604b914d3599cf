/*
 * Hosts a WebView that loads an H5 page named in the launching Intent, links page JavaScript to
 * native screens, and serves the page's share and file-picker requests. initData reads the extras.
 * initView sets up the WebView and its clients. loadPage writes a version_info cookie for the URL
 * before loading it, or shows a tip when there is no network. When a page finishes loading, its
 * HTML is sent back through the local_obj bridge so that meta tags can fill the share fields,
 * which the title-bar share button then prefers over the PeaCockBean. File requests from the page
 * arrive through ReWebChomeClient, store one of two callbacks and open a picker dialog, and
 * onActivityResult answers them by request code.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.PeaCockBean;
import com.ixtetix.flashloan.main.bean.ShareBean;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.net.RefConfig;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.FileUtils;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.view.SharePopupWindow;
import com.ixtetix.flashloan.view.customwebview.ReWebChomeClient;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as the ShareSDK PlatformActionListener, as the Handler.Callback that UIHandler delivers
 * share results to, and as the file-chooser receiver that ReWebChomeClient hands WebView file
 * requests to.
 */
public class H5WebCommonActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener,
        ReWebChomeClient.OpenFileChooserCallBack {
    private String title;
    private String url;
    private TextView tipsTv;
    private ImageView backIv;
    private ImageView rightIv;
    private TextView titleTv;
    private ProgressBar progressBar;
    private WebView webView;
    private PeaCockBean peacockBean;
    private SharePopupWindow sharePopupWindow;
    private boolean fromAd;
    /**
     * Values 1 to 4 choose which back statistics event fires, both in onKeyDown and for the title
     * back icon; 0 and any other value log nothing.
     */
    private int from = 0;//from 页面的标识 为0时候默认正常走


    //分享的标题
    private String shareTitle    = "";
    //分享的描述
    private String shareDesc     = "";
    //分享的图片地址
    private String shareImgUrl   = "";
    //分享的地址
    private String shareUrl      = "";
    /**
     * Starts empty, so the share button uses peacockBean until showSource reads an is_face meta
     * whose content is "1".
     */
    private String shareFlag     = "";//为 1 时使用页面 meta 中的分享信息

    //网页选择文件的回调
    private ValueCallback<Uri> filePathCallback;
    /**
     * One callback per kind of request: the single-Uri one comes from openFileChooser and the
     * array one from onShowFileChooser. Each is set to null once answered, so WebView never gets a
     * second value for the same request.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Folder for camera output; createImagePath creates it on demand.
     */
    private String flashloanDir =Environment.getExternalStorageDirectory().getAbsolutePath() +"/flashloan";
    AlertDialog.Builder dialogBuilder;
    /**
     * Target file of the latest camera capture, read when the camera returns no Intent.
     */
    String photoPath;
    /**
     * File that compressImage and compressImageArray overwrite with the re-encoded JPEG.
     */
    String lastPhotoPath;



    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    public void initData() {

        super.initData();
        // ShareSDK is set up here, before the share popup can be opened from the title bar.
        ShareSDK.initSDK(this);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // May be null; initView shows the share icon only when it is non-null and its is_share is
        // "1".
        peacockBean = (PeaCockBean) getIntent().getSerializableExtra("peacock");
        fromAd  = getIntent().getBooleanExtra("fromAd",false);
        from =getIntent().getIntExtra("from",0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_web;
    }

    @Override
    public void initView() {
        tipsTv = (TextView) findViewById(R.id.tv_tips);
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        rightIv = (ImageView) findViewById(R.id.title_right_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);

        String packgeName = getPackageName();

        // The share icon appears only for the two listed package names, and only when the
        // PeaCockBean allows sharing; in every other case it is hidden.
        if("com.ixtetix.flashloan".equals(packgeName) || "com.ixtetix.flashloanpre".equals(packgeName)){
            if(peacockBean != null && peacockBean.getIs_share().equals("1")) {
                rightIv.setVisibility(View.VISIBLE);
                rightIv.setImageResource(R.mipmap.news_article_icon);
            }else{
                rightIv.setVisibility(View.GONE);
            }
        }else{
            rightIv.setVisibility(View.GONE);
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP subresources inside an HTTPS page are blocked; older
            // versions lack this setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAppCacheEnabled(false);
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持大屏幕(屏幕宽度放大页面)
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        // Registers the bridge under local_obj, the name that the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.getSettings().setJavaScriptEnabled(true);
        //设置默认使用的字符
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        //support DOM Storage 允许webview使用localStorage
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        // With the app cache also off, every load goes to the network instead of using stored
        // copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        //对webView下载进行监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Returning the default lets the WebView keep following links itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects a script that wraps the html element's inner HTML in head tags and
                // passes it to showSource, where Jsoup reads the share meta tags for the page that
                // just finished.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Progress starts at 1 so the bar shows as soon as loading begins.
                progressBar.setProgress(1);
            }
        });
        // remove searchBoxJavaBridge_,accessibility,accessibilityTraversal
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            // Removes the interfaces that older WebView builds add by default; the check is needed
            // because removeJavascriptInterface exists only from API 11.
            removeJsInterfaces();
        }
        webView.setWebChromeClient(new ReWebChomeClient(this));

    }

    /**
     * 给 H5 页面的地址写入 version_info cookie
     */
    private void setCookies(String url) {
        // JSONObject turns the map into a JSON string such as {"app_v":51,"v":...}; HashMap does
        // not keep key order, so the order of keys in the string may vary.
        Map<String, Object> version_info = new HashMap<>();
        version_info.put("app_v", 51);
        version_info.put("v", "3.8.4");
        version_info.put("ref",  RefConfig.getRefByPackage("com.xiao.zs"));
        version_info.put("sd_ref",RefConfig.getUmengChannel(MyApplication.getAppContext()));
        version_info.put("phone_brand", Build.BRAND + "");
        version_info.put("phone_model", Build.MODEL + "");
        version_info.put("auth_did", "" + NetConstantParams.getDeviceId(this));
        try {
            // If encryption throws, auth_uid is left out and the rest of the cookie is still
            // written; appending "" turns a null result into the text "null".
            version_info.put("auth_uid",AESUtil.getInstance().encrypt(NetConstantParams.getSignKey(this),
                    NetConstantParams.getUid(this))+ "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(version_info);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie value is raw JSON after "version_info=". loadPage calls this before loadUrl,
        // so the first request to the URL already carries it.
        cookieManager.setCookie(url,
                "version_info=" + json.toString());
    }


    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Document doc = Jsoup.parse(html);
            // The four share tags are read only when an is_face meta exists. Each of them must
            // then be present too, or get(0) throws IndexOutOfBoundsException and the remaining
            // fields keep their old values.
            if (!doc.select("meta[name=is_face]").isEmpty()) {
                shareFlag = doc.select("meta[name=is_face]").get(0).attr("content");
                shareTitle = doc.select("meta[name=shareTitle]").get(0).attr("content");
                shareDesc = doc.select("meta[name=shareDesc]").get(0).attr("content");
                shareImgUrl = doc.select("meta[name=imgUrl]").get(0).attr("content");
                shareUrl = doc.select("meta[name=shareUrl]").get(0).attr("content");
            }

        }

        @JavascriptInterface
        public void toMain() {
            Intent intent = new Intent(H5WebCommonActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Stores 3 under indexFragment before MainActivity starts; toCredit stores 5 the same
            // way.
            SPUtil.putInt(
                    H5WebCommonActivity.this,
                    "indexFragment",
                    3,
                    4);
            H5WebCommonActivity.this.startActivity(intent);
            // The web page closes once the main screen has been started.
            H5WebCommonActivity.this.finish();
        }

        @JavascriptInterface
        public void toDetail(String productId, String interName) {
            // The statistics label is prefixed according to whether the page was opened from an
            // ad.
            if (fromAd) {
                StatisticsUtil.onEvent("detail_page", "首页广告_" + productId);
            } else {
                StatisticsUtil.onEvent("detail_page", "活动_" + productId);
            }
            Intent intent = new Intent(H5WebCommonActivity.this, PartnerDetailsActivity.class);
            // productId must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException inside the bridge call and no screen opens.
            intent.putExtra("id", Integer.parseInt(productId));
            intent.putExtra("institutionName", interName);
            H5WebCommonActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void toCredit(){
            Intent intent = new Intent(H5WebCommonActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SPUtil.putInt(
                    H5WebCommonActivity.this,
                    "indexFragment",
                    5,
                    4);
            H5WebCommonActivity.this.startActivity(intent);
            H5WebCommonActivity.this.finish();
        }

        /**
         * 跳转到订单详情
         * @param orderId
         */
        @JavascriptInterface
        public void toOrder(String orderId){

            Intent  intent =  new Intent(H5WebCommonActivity.this, OrderDetailsAPIActivity.class);
            // orderId is parsed the same way. Unlike toDetail, this also closes the web page.
            intent.putExtra("order_id",Integer.parseInt(orderId));
            H5WebCommonActivity.this.startActivity(intent);
            H5WebCommonActivity.this.finish();
        }

    }

    @Override
    public void initListeners() {
        tipsTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

    }

    @Override
    public void loadPage() {
        // The network check decides whether the WebView or the failure tip is shown; when offline,
        // nothing is loaded.
        if (NetWorkUtils.isNetworkAvailable()) {
            webView.setVisibility(View.VISIBLE);
            tipsTv.setVisibility(View.GONE);
            setCookies(url);
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText("加载失败，请稍后再试");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the hardware back key is counted. After logging the event for from, super.onKeyDown
        // handles the key, so WebView history is not walked here.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            if(from == 1){
                //信用卡办卡返回
                StatisticsUtil.onEvent("credit_card_channel_back","");
            }else if(from ==2){
                //信用卡列表返回
                StatisticsUtil.onEvent("home_a_credit_card_back","");
            }else if(from ==3){
                StatisticsUtil.onEvent("home_a_shop_back","");
            }else if(from == 4){
                //信用卡列表 右上角更多返回
                StatisticsUtil.onEvent("home_a_credit_more_back","");
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                // The title back icon walks WebView history first; only when there is no history
                // left does it log the event for from and close the screen.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }else {

                    if(from == 1){
                        //信用卡办卡返回
                        StatisticsUtil.onEvent("credit_card_channel_back","");
                    }else if(from ==2){
                        //信用卡列表返回
                        StatisticsUtil.onEvent("home_a_credit_card_back","");
                    }else if(from ==3){
                        StatisticsUtil.onEvent("home_a_shop_back","");
                    }else if(from == 4){
                        //信用卡列表 右上角更多返回
                        StatisticsUtil.onEvent("home_a_credit_more_back","");
                    }


                    finish();
                }
                break;
            case R.id.cancle_iv:
                finish();
                break;
            case R.id.title_right_iv:
                // A new popup is built on each click, using whichever share data is current at
                // that moment.
                sharePopupWindow = new SharePopupWindow(this);
                sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        sharePopupWindow.dismiss();
                    }
                });
                sharePopupWindow.setPlatformActionListener(this);
                ShareBean shareBean = new ShareBean();
                // Example: if the last loaded page had an is_face meta with content "1", the four
                // values from its meta tags are shared; any other flag falls back to the
                // PeaCockBean fields.
                if(shareFlag.equals("1")){
                    shareBean.setTitle(shareTitle);
                    shareBean.setText(shareDesc);
                    shareBean.setImageUrl(shareImgUrl);
                    shareBean.setUrl(shareUrl);
                }else{
                    shareBean.setTitle(peacockBean.getTitle());
                    shareBean.setText(peacockBean.getIntroduce());
                    shareBean.setImageUrl(peacockBean.getShare_img());
                    shareBean.setUrl(peacockBean.getDetail_url());
                    System.out.println("sharebean:"+shareBean.toString());
                }
                sharePopupWindow.setShareBean(shareBean);
                sharePopupWindow.initShareParams();
                sharePopupWindow.showAsDropDown(findViewById(R.id.view_temp));
                break;
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancel posts what 0. handleMessage shows no toast for it but still dismisses the
        // popup.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        // what stays at its default of 0, so a successful share is handled like a cancel: the
        // popup closes with no toast. handleMessage does not read arg1, arg2 or obj.
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // Only what 1 produces the failure toast in handleMessage.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }
        if (sharePopupWindow != null) {
            sharePopupWindow.dismiss();
        }
        // Returns false after handling every message, whatever its what value.
        return false;
    }


    //下面是网页选择图片事件的处理
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");
        // The callback is stored before the dialog opens, so that either onActivityResult or the
        // dialog's cancel listener can answer it.
        filePathCallback = valueCallback;
        if (filePathCallback == null)
            filePathCallback.onReceiveValue(null);
        else
            showImageChooser();
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        filePathsCallback = valueCallback;
        if (filePathsCallback == null)
            filePathsCallback.onReceiveValue(null);
        else
            showFileChooser();
    }


    //A
    public void  showImageChooser(){
            // Items come from R.array.option: index 0 opens the gallery, 1 the camera and 2 video
            // capture. This single-Uri path uses request codes 1002, 1001 and 1006.
            dialogBuilder=new  AlertDialog.Builder(this);
            dialogBuilder.setOnCancelListener(new ReOnCancelListener());
            dialogBuilder.setTitle("相册/拍照");
            dialogBuilder.setItems(R.array.option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int which) {
                    if (which==0){
                        Intent Photointent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        Photointent.setType("image/*");
                        startActivityForResult(Photointent, 1002);
                    }else if (which==1){
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to a new path from createImagePath, which also records
                        // that path in photoPath and lastPhotoPath for onActivityResult.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(createImagePath()));
                        startActivityForResult(cameraIntent, 1001);
                    }else if (which==2){
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // In MediaStore, a video quality of 1 asks for high quality.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, 1006);
                    }
                }
            }).show();
    }
//启动系统操作选择图片
    //B
    public void showFileChooser(){
            // Same three options as showImageChooser, but for the array callback, with request
            // codes 1003, 1004 and 1005.
            dialogBuilder=new  AlertDialog.Builder(this);
            dialogBuilder.setOnCancelListener(new ReOnCancelListener());
            dialogBuilder.setTitle("选择相册/拍照");
            dialogBuilder.setItems(R.array.option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int which) {

                    if (which==0){
                        Intent Photointent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        Photointent.setType("image/*");
                        startActivityForResult(Photointent, 1003);
                    }else if(which==1){
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(createImagePath()));
                        startActivityForResult(cameraIntent, 1004);
                    }else if (which==2){
                        Intent intent = new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE);
                        // Unlike the single-Uri path, no video quality extra is passed here.
                        startActivityForResult(intent, 1005);
                    }
                }
            }).show();
    }

    /**
     * Answers any pending callback with null and then drops it. It is used when the dialog is
     * cancelled, when video returns no data, and after an exception.
     */
    private void clearFileCallbacks() {
        if (filePathCallback!=null){
            filePathCallback.onReceiveValue(null);
            filePathCallback=null;
        }
        if (filePathsCallback!=null){
            filePathsCallback.onReceiveValue(null);
            filePathsCallback=null;
        }
    }

    /**
     * Dismissing the dialog without choosing an item, with back or a tap outside, counts as a
     * cancel.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            clearFileCallbacks();
        }
    }
    //直接启动生成URI
    private Uri toFileUri(String filename)
    {
        File f=new File(filename);

        return Uri.fromFile(f);
    }

    //生成手机拍照的图片地址
    public String  createImagePath(){
        // When external storage is not mounted, photoPath keeps its previous value, which is null
        // before the first capture, and that value is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new File(flashloanDir).mkdirs();
            // The file name is IMG followed by the current time in milliseconds and .jpg, so each
            // capture gets its own file in flashloanDir.
            photoPath=flashloanDir + "/" + "IMG"+System.currentTimeMillis()+".jpg";
            lastPhotoPath=photoPath;
        }
        return photoPath;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            /*FileChooser Callback - A*/
            if (requestCode == 1001 || requestCode == 1002 ) {
                if (resultCode == RESULT_OK) {

                    Uri result = null;

                    // A camera given EXTRA_OUTPUT may return no Intent. In that case the photo at
                    // photoPath is compressed by FileUtils and its path is sent as a file Uri. If
                    // photoPath is empty, the method returns without answering the callback.
                    if (data == null) {
                        if (TextUtils.isEmpty(photoPath)) {
                            return;
                        }
                        result = Uri.parse("file://"+ FileUtils.compressImage(photoPath).getPath());
                    } else {
                        result = data.getData();
                        // An Intent without a Uri: the bitmap at lastPhotoPath is inserted into
                        // MediaStore, then compressImage reads it back and re-encodes it into
                        // lastPhotoPath.
                        if (result == null){
                            Bitmap mbitmap= BitmapFactory.decodeFile(lastPhotoPath);
                            Uri imageuri= Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),  mbitmap, null, null));
                            result= compressImage(filePathCallback, imageuri);
                        }else if (result.getScheme().equals("content")) {
                            String[] file = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(result, file, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(file[0]);
                                    if (columnIndex > -1) {
                                        result = Uri.parse("file://"+ FileUtils.compressImage(cursor.getString(columnIndex)).getPath());
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                    Log.e("success", result + "==");
                    filePathCallback.onReceiveValue(result);
                    // The callback is set to null after a successful answer, so it cannot be
                    // answered twice.
                    filePathCallback = null;
                } else {
                    filePathCallback.onReceiveValue(null);
                }

            }

            /*FileChooser Callback - B*/
            if (requestCode == 1003 || requestCode == 1004) {
                if (resultCode == RESULT_OK) {
                    Uri result = null;
                    if (data == null) {
                        if (TextUtils.isEmpty(photoPath)) {
                            return;
                        }
                        result = Uri.parse("file://"+ FileUtils.compressImage(photoPath).getPath());
                    } else {
                        result = data.getData();
                        if (result == null){
                            Bitmap mbitmap= BitmapFactory.decodeFile(lastPhotoPath);
                            Uri imageuri= Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),  mbitmap, null, null));

                            result= compressImageArray(filePathsCallback, imageuri);
                            // The decoded bitmap is recycled once compressImageArray has written
                            // its copy.
                            mbitmap.recycle();
                        }else if (result.getScheme().equals("content")) {
                            String[] file = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(result, file, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(file[0]);
                                    if (columnIndex > -1) {
                                        result = Uri.parse("file://"+ FileUtils.compressImage(cursor.getString(columnIndex)).getPath());
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                    Log.e(requestCode+" result",result + "---");
                    // The single result is wrapped in a one-element array, the form
                    // onShowFileChooser expects.
                    filePathsCallback.onReceiveValue(new Uri[]{result});
                    if (filePathsCallback != null) {
                        filePathsCallback = null;
                    }

                } else {
                    filePathsCallback.onReceiveValue(null);
                }

            }
            // Both video codes are answered by SDK version: the array callback on Lollipop and
            // later, otherwise the single-Uri callback. A null Intent clears both callbacks.
            if (requestCode == 1006 || requestCode == 1005){
                if (data!=null) {
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        filePathsCallback.onReceiveValue(new Uri[]{uri});
                    }else {
                        filePathCallback.onReceiveValue(uri);
                    }
                } else {
                    clearFileCallbacks();
                }
            }
        }catch (Exception e){
            // After any exception, pending callbacks are answered with null so the page is not
            // left waiting for a file.
            Log.e("Exception", "onActivityResult", e);
            try {
                clearFileCallbacks();
            } catch (IllegalStateException answered) {
                Log.e("Exception", "file chooser already answered", answered);
            }
            // Both fields are set to null whether or not clearing succeeded, so the next file
            // request starts fresh.
            filePathsCallback = null;
            filePathCallback = null;
        }

    }
    /**
     * Looks up the file path of a MediaStore Uri through its DATA column, decodes the image,
     * writes it as a JPEG at quality 80 into lastPhotoPath, and returns that file's Uri. It
     * returns null when the cursor is empty. It answers the callback with null if writing fails or
     * another exception occurs. The cursor is closed in every case.
     */
    private Uri compressImage(ValueCallback<Uri> valueCallback,Uri uri){
        Uri result=null;
        ContentResolver resolver = getContentResolver();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                File file2=new File(lastPhotoPath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file2));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    valueCallback.onReceiveValue(null);
                }
                result=  Uri.fromFile(file2);
            }

        }catch (Exception e){
            valueCallback.onReceiveValue(null);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Same steps as compressImage, but for the array callback used by onShowFileChooser.
     */
    private Uri compressImageArray(ValueCallback<Uri[]> valueCallback,Uri uri){
        Uri result=null;
        ContentResolver resolver = getContentResolver();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                File file2=new File(lastPhotoPath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file2));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    valueCallback.onReceiveValue(null);
                }
                result=  Uri.fromFile(file2);
            }

        }catch (Exception e){
            valueCallback.onReceiveValue(null);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
