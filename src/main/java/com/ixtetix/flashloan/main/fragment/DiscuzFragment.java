/*
 * Hosts a forum web page inside a WebView and lets that page upload photos and videos. On init the
 * fragment configures the WebView and then calls loadContent, which posts a signed, encrypted
 * request through Volley. It decrypts the reply with the same sign key to get a page address and
 * an optional preliminary address, and loads them in that order through the needLoadUrl flag.
 * Error-looking page titles trigger a delayed reload through the handler. A file chooser opened by
 * the page stores its callback in uploadMessage or uploadMessageAboveL and shows a dialog that
 * starts a gallery, camera or video activity; onActivityResult then answers the stored callback
 * with a file Uri, or with null on cancel. imagePath and tempImagePath carry the camera output
 * path from generateImagePath to the result handling.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.FileUtils;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.customwebview.ReWebChomeClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: Discuz!论坛页面
 */
public class DiscuzFragment extends BaseFragment implements View.OnClickListener,
        ReWebChomeClient.OpenFileChooserCallBack {

    /**
     * Log tag, also put in front of the console message printed when encrypted details arrive.
     */
    public static final String TAG = DiscuzFragment.class.getSimpleName();
    RelativeLayout titleBar;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView tipsView;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. The two plain
     * image codes are answered through uploadMessage and the two FORARRAY image codes through
     * uploadMessageAboveL. For the two video codes the callback is chosen by SDK level instead.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1001;
    private static final int RESULT_PICK_IMAGE = 1002;
    private static final int RESULT_PICK_IMAGE_FORARRAY = 1003;
    private static final int RESULT_IMAGE_CAPTURE_FORARRAY = 1004;
    private static final int RESULT_VIDEO_CAPTURE_FORARRAY = 1005;
    private static final int RESULT_VIDEO_CAPTURE = 1006;

    /**
     * Pending page callbacks: the single-Uri form from onOpenFileChooser and the array form from
     * onShowFileChooser. Each stays set until a result, a cancel or clearFileCallbacks answers it.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Recreated every time a chooser dialog is shown.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Path of the latest camera output file from generateImagePath. It is read again in
     * onActivityResult when the camera returns no intent.
     */
    String imagePath;
    /**
     * Same value as imagePath. It is the file that compressImage and compressImageArray overwrite
     * with the re-encoded JPEG, so a capture must have set it first.
     */
    String tempImagePath;

    /**
     * Runs on the looper of the thread that constructs the fragment. Message 100 comes only from
     * onReceivedTitle, two seconds after an error-like title, and reloads the current page.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    webView.reload();
                    break;
            }
        }
    };

    /**
     * Address of the forum page and of the optional page loaded before it. Both are filled from
     * the decrypted server reply in handleResponse.
     */
    private String url;
    private String onLinkUrl;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches the views. init and initListener use these fields, so
        // this must run before them.
        View view = inflater.inflate(R.layout.activity_h5_web, container, false);
        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        tipsView = (TextView) view.findViewById(R.id.tv_tips);
        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.web_view_progressbar);
        return view;
    }

    @Override
    public void init() {
        // Title bar and progress bar stay hidden for this page. setupWebView runs before
        // loadContent so the settings and clients are in place before the first load.
        titleBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setupWebView();
        loadContent();
    }

    private void setupWebView() {
        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21. It lets a secure page load
        // some insecure resources, as older WebViews did.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        //枚举值： LOAD_CACHE_ELSE_NETWORK（只要本地有缓存使用缓存，没有就要从网络上获取。）
        //LOAD_NO_CACHE(不使用缓存，只从网络上获取。)
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置WebView属性、能够执行JavaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //android调起系统浏览器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The WebView downloads nothing itself: the URL goes to an ACTION_VIEW intent and
                // another app handles it. startActivity throws ActivityNotFoundException if no app
                // can.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow every link itself, so navigation stays
                // inside this fragment.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // needLoadUrl is true only after the onlink page was started. The first finished
                // page clears it and loads url. Example: onlink A and url B load A;
                // onPageFinished(A) loads B; onPageFinished(B) finds the flag false and does
                // nothing.
                if (needLoadUrl) {
                    needLoadUrl = false;
                    view.loadUrl(DiscuzFragment.this.url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new ReWebChomeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The match is a plain substring test, so any title containing one of these texts
                // (the two error phrases, 404, 500, Error) schedules a reload two seconds later.
                // Every such title schedules another, so a page that keeps failing reloads about
                // every two seconds.
                if (title.contains("找不到网页") || title.contains("网页无法打开")
                        || title.contains("404") || title.contains("500") || title.contains("Error")) {
                    handler.sendEmptyMessageDelayed(100, 2000);
                }
            }
        });
        // Called after the clients are set, so it runs once for each setupWebView call.
        removeJsInterfaces();
    }

    @Override
    public void initListener() {
        // Tapping the failure tip retries the whole sign-and-load sequence.
        tipsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tips:
                loadContent();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires on both hide and show; only hiding records the statistics event.
        if (hidden) {
            StatisticsUtil.onEvent("bbs_page_back", "");
        }
    }

    private void loadContent() {
        // Without a network no request is sent; only the failure tip is shown, and tapping it
        // later retries.
        if (!NetWorkUtils.isNetworkAvailable()) {
            webView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("加载失败，请稍后重试");
        } else {
            webView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            // The tip text is set now even though the tip is hidden, so it already reads correctly
            // if the tip is shown again.
            tipsView.setText("加载失败，请稍后重试");

            String uid = NetConstantParams.getUid(getActivity());
            // Unix time in whole seconds. It is signed and also sent as auth_tms, so both must be
            // the same value.
            long time = System.currentTimeMillis() / 1000;

            final String signKey = NetConstantParams.getSignKey(getActivity()); // 用于密钥加解密
            String s = time + signKey;
            String did = NetConstantParams.getDeviceId(getActivity());
            String sign = "";
            try {
                // sign keeps characters 8 to 23, 16 of them, of the digest string of time followed
                // by signKey. If hashing throws, sign stays empty and the request is still sent.
                sign = MD5Util.md5(s).substring(8,24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Sign, timestamp, device id and uid are appended to the base address as query
            // parameters. The body parameters below are sent encrypted instead.
            String synchroUserUrl = NetConstantParams.synchroUserUrl + sign
                    + "&auth_tms=" + time + "&auth_did=" + did + "&auth_uid=" + uid;
            // Body parameters dz=1 and the user id. addEncryptedData encrypts them with the same
            // signKey later used to decrypt the reply.
            Map<String, Object> param = new HashMap<>();
            param.put("dz", 1);
            param.put("uid",uid);

            PostRequest<String> rPostRequest = new PostRequest<>(
                    synchroUserUrl, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String resp) {
                    handleResponse(resp);
                }

                @Override
                public void onError(VolleyError error) {
                    // Any Volley failure hides the WebView and shows the tappable retry tip.
                    webView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText("加载失败，请稍后再试");
                }

                public void handleResponse(String str) {
                    try {
                        JSONObject result = new JSONObject(str);
                        // optInt gives 0 and optString gives an empty string for a missing key, so
                        // a reply without rs_code goes to the failure branch.
                        int rsCode = result.optInt("rs_code");
                        String rs_msg = result.optString("rs_msg");
                        String details = result.optString("details");// 加密过的数据
                        Log.e(TAG, str.toString());
                        if (rsCode == 1000) {
                            // Only code 1000 counts as success. details is decrypted with the
                            // signKey captured when the request was built, and the result must
                            // itself be JSON holding url and onlink.
                            String response = AESUtil.getInstance().decrypt(signKey, details);
                            System.out.println(TAG + " details received");
                            JSONObject item = new JSONObject(response);
                            url = item.optString("url");
                            onLinkUrl = item.optString("onlink");
                            webView.setVisibility(View.VISIBLE);
                            tipsView.setVisibility(View.GONE);
                            // A non-empty onlink is loaded first and needLoadUrl makes
                            // onPageFinished follow it with url. Otherwise url is loaded directly,
                            // and an empty url is still passed to loadUrl.
                            if (!TextUtils.isEmpty(onLinkUrl)) {
                                needLoadUrl = true;
                                webView.loadUrl(onLinkUrl);
                            } else {
                                webView.loadUrl(url);
                            }
                        } else {
                            // Any other code shows the server's message and the retry tip.
                            showMessage(rs_msg);
                            webView.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText("加载失败，请稍后再试");
                        }
                    } catch (Exception e) {
                        // A JSON or decryption failure is only printed. The WebView made visible
                        // in loadContent stays shown with no page loaded, and the tip stays
                        // hidden.
                        e.printStackTrace();
                    }

                }
            });
            rPostRequest.setParseJson(false);
            rPostRequest.addEncryptedData(signKey, param);

            VolleyManager.addRequest(rPostRequest, null);
        }
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> UploadFile, String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");
        uploadMessage = UploadFile;
        if (uploadMessage == null) {
            uploadMessage.onReceiveValue(null);
        } else {
            showImageChooser();
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        uploadMessageAboveL = filePathCallback;
        if (uploadMessageAboveL == null) {
            uploadMessageAboveL.onReceiveValue(null);
        } else {
            showVideoOrImageChooser();
        }
    }

    public void showImageChooser() {
        // Items come from R.array.option. Index 0 picks from the gallery, 1 starts the camera
        // writing to a fresh path from generateImagePath, and 2 records video. Cancelling the
        // dialog runs ReOnCancelListener.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("相册/拍照");
        dialogBuilder.setItems(R.array.option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(i, RESULT_PICK_IMAGE);
                    }else if (which == 1){
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(generateImagePath()));
                        startActivityForResult(i, RESULT_CAPTURE_IMAGE);
                    }else if (which == 2){
                        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // MediaStore defines EXTRA_VIDEO_QUALITY 1 as high quality and 0 as low.
                        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(i, RESULT_VIDEO_CAPTURE);
                    }
                }
            });
        dialogBuilder.show();
    }


    public void showVideoOrImageChooser() {
        // Same three choices as showImageChooser, but with the FORARRAY request codes and no video
        // quality extra.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册/拍照");
        dialogBuilder.setItems(R.array.option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(i, RESULT_PICK_IMAGE_FORARRAY);
                    }else if (which == 1){
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(generateImagePath()));
                        startActivityForResult(i, RESULT_IMAGE_CAPTURE_FORARRAY);
                    }else if (which == 2){
                        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        startActivityForResult(i, RESULT_VIDEO_CAPTURE_FORARRAY);
                    }
                }
            });
        dialogBuilder.show();

    }


    /**
     * Answers each pending callback with null, meaning no file chosen, then clears the field so
     * this method answers a callback at most once.
     */
    private void clearFileCallbacks() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    // 取消选择时向回调返回空值
    public class ReOnCancelListener implements android.content.DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface p1) {
            // Cancelling the dialog by back press or an outside tap answers both pending callbacks
            // with null.
            clearFileCallbacks();
        }
    }

    private Uri toFileUri(String filePath) {
        // Builds a file: scheme Uri, used as the camera's EXTRA_OUTPUT target.
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Set when the fragment is constructed, under the root of shared external storage.
     */
    private String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";

    public String generateImagePath()
    {
        // Only with mounted storage is a new path made. Otherwise the previous imagePath is
        // returned, which is null before any capture.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // 命名图片
            File appDirPath = new File(appDir);
            if (!appDirPath.exists())
            {
                appDirPath.mkdirs();
            }
            // Millisecond time makes each name unique. Example: at time 123 the path is appDir +
            // "/IMG123.jpg".
            imagePath = appDir + "/IMG" + System.currentTimeMillis() + ".jpg";
            tempImagePath = imagePath;
        }
        return imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Handles three outcomes. With no intent, the camera wrote to imagePath, which is
            // compressed. An intent with a content Uri is resolved to its file path through the
            // DATA column and compressed. An intent without data means the bitmap at tempImagePath
            // is inserted into MediaStore and re-encoded by compressImage.
            if (requestCode == RESULT_CAPTURE_IMAGE || requestCode == RESULT_PICK_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = null;
                    if (intent == null) {
                        if (TextUtils.isEmpty(imagePath)) {
                            // No capture path was ever generated, so there is no file to send.
                            return;
                        }
                        File file = FileUtils.compressImage(imagePath);
                        result = Uri.parse("file://" + file.getPath());
                    } else {
                        result = intent.getData();
                        if (result != null) {
                            String scheme = result.getScheme();
                            // Only content Uris are looked up; a file: or other Uri is handed to
                            // the page unchanged. If the DATA column is missing, the original
                            // content Uri is sent.
                            if (scheme.equals("content")) {
                                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                                Cursor cursor = getActivity().getContentResolver().query(result, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                        if (columnIndex > -1) {
                                            File file = FileUtils.compressImage(cursor.getString(columnIndex));
                                            result = Uri.parse("file://" + file.getPath());
                                        }
                                    }
                                    cursor.close();
                                }
                            }
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(tempImagePath);
                            // insertImage copies the bitmap into the media store and returns its
                            // content Uri as a string. compressImage reads that entry's file path
                            // back.
                            String imgPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                            Uri uri = Uri.parse(imgPath);
                            result = compressImage(uploadMessage, uri);
                        }
                    }
                    Log.e("success", result+ "==");
                    uploadMessage.onReceiveValue(result);
                    // Cleared after answering, so a later chooser starts with no stale callback.
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            }

            // Declared outside the branches but only used inside the array branch.
            Uri result;
            // Same three outcomes as the single-Uri branch, answered through the array callback.
            if (requestCode == RESULT_PICK_IMAGE_FORARRAY || requestCode == RESULT_IMAGE_CAPTURE_FORARRAY) {
                if (resultCode == Activity.RESULT_OK) {
                    result = null;
                    if (intent == null) {
                        if (TextUtils.isEmpty(imagePath)) {
                            return;
                        }
                        File file = FileUtils.compressImage(imagePath);
                        result = Uri.parse("file://" + file.getPath());
                    } else {
                        result = intent.getData();
                        if (result == null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(tempImagePath);
                            String imgPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                            Uri uri = Uri.parse(imgPath);
                            result = compressImageArray(uploadMessageAboveL, uri);
                            // Recycled only after compressImageArray has decoded and written its
                            // own copy, since this bitmap is not used again.
                            bitmap.recycle();
                        } else {
                            String scheme = result.getScheme();
                            if (scheme.equals("content")) {
                                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                                Cursor cursor = getActivity().getContentResolver().query(result, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                        if (columnIndex > -1) {
                                            File file = FileUtils.compressImage(cursor.getString(columnIndex));
                                            result = Uri.parse("file://" + file.getPath());
                                        }
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                    Log.e(requestCode + " result", result+ "---");
                    // The single result is wrapped in a one-element array, which the array
                    // callback expects.
                    uploadMessageAboveL.onReceiveValue(new Uri[] { result });
                    if (uploadMessageAboveL != null)
                        uploadMessageAboveL = null;
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }

            // The video Uri from the recorder is passed on as is, without compression. The SDK
            // level, not the request code, decides which callback is answered.
            if (requestCode == RESULT_VIDEO_CAPTURE || requestCode == RESULT_VIDEO_CAPTURE_FORARRAY) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (Build.VERSION.SDK_INT >= 21) {
                        uploadMessageAboveL.onReceiveValue(new Uri[] { uri });
                    } else {
                        uploadMessage.onReceiveValue(uri);
                    }
                } else {
                    // No intent, such as a cancelled recording, answers both pending callbacks
                    // with null.
                    clearFileCallbacks();
                }
            }
        } catch (Exception e) {
            // Any failure in the branches above answers both callbacks with null. An
            // IllegalStateException from answering a callback a second time is logged, and both
            // fields are cleared in every case.
            Log.e("Exception", "onActivityResult", e);
            try {
                clearFileCallbacks();
            } catch (IllegalStateException answered) {
                Log.e("Exception", "file chooser already answered", answered);
            }
            uploadMessageAboveL = null;
            uploadMessage = null;
        }
    }

    /**
     * Decodes the file behind the media-store Uri and writes it as an 80-quality JPEG over
     * tempImagePath, then returns that file's Uri. It returns null when the query gives no row. On
     * a failed write or read it answers mon with null.
     */
    private Uri compressImage(ValueCallback<Uri> mon, Uri uri) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uriResult = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                    File file = new File(tempImagePath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mon.onReceiveValue(null);
                    }
                    uriResult = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            mon.onReceiveValue(null);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uriResult;
    }

    /**
     * Array-callback twin of compressImage with the same steps and results. It is used only in the
     * FORARRAY camera branch.
     */
    private Uri compressImageArray(ValueCallback<Uri[]> mon, Uri uri) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uriResult = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                    File file = new File(tempImagePath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mon.onReceiveValue(null);
                    }
                    uriResult = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            mon.onReceiveValue(null);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uriResult;
    }

    private void removeJsInterfaces() {
        // Removes these three named JavaScript interfaces from the WebView, so pages cannot call
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Set in handleResponse only when an onlink page is loaded, and cleared by the first
     * onPageFinished. The field initializer runs at construction, so its place in the file does
     * not matter.
     */
    boolean needLoadUrl = false;
}
