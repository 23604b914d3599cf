/*
 * Shows a news item's jump URL in a WebView, with a share button, an offline reload panel and a
 * file picker for page uploads. The news object comes from the launching intent in initData and
 * drives the page URL, the share data and whether the share icon appears; page script can replace
 * the share data through the local_obj bridge by calling showSource. The share popup reports back
 * through the ShareSDK listener methods, which post to handleMessage to show a failure toast and
 * close the popup. File requests from the page are stored in filePathCallback or
 * filePathCallbacks. A dialog then launches gallery, camera or video capture, and onActivityResult
 * turns the returned item into a file Uri and hands it to the waiting callback.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.ContentResolver;
import android.content.Context;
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.News;
import com.ixtetix.flashloan.main.bean.ShareBean;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Implements Handler.Callback so UIHandler messages from share callbacks land in handleMessage,
 * View.OnClickListener for the back, share and reload buttons, PlatformActionListener for share
 * results, and the file chooser callback interface for page uploads.
 */
public class NewsDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener, ReWebChomeClient.OpenFileChooserCallBack {

    public static final String TAG = NewsDetailActivity.class.getSimpleName();
    private Context context = this;

    private ImageView backIcon, rightIcon;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private SharePopupWindow sharePopupWindow;
    private View mainView;
    private LinearLayout reloadLayout;
    private Button reloadButton;
    /**
     * Parcelable read from the intent extra "news" in initData; initViews, loadPageUrl and onClick
     * all dereference it, so it must be set before the views are built.
     */
    private News news;

    /**
     * Pending single-Uri upload callback set by openFileChooser; answered by onActivityResult for
     * request codes 1001, 1002 and, below API 21, 1006, or by clearFileCallbacks when the dialog
     * is cancelled.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending array upload callback set by onShowFileChooser; answered by onActivityResult for
     * request codes 1003, 1004 and, from API 21, 1005 and 1006.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * The share fields start empty and are filled only by showSource when the page has an is_face
     * meta tag; starting isFace as an empty string lets onClick call equals on it before any page
     * has reported.
     */
    private String shareTitle = "";
    private String shareText = "";
    private String shareImageUrl = "";
    private String shareUrl = "";
    private String isFace = "";
    AlertDialog.Builder dialogBuilder;
    /**
     * Both hold the same path written by createImageFilePath; the camera writes its photo there,
     * and onActivityResult reads it back when the result carries no Uri.
     */
    String currentPhotoPath;
    String imagePath;
    //文件路径
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";


    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // ShareSDK is initialised here, before any share popup can be opened from onClick.
        ShareSDK.initSDK(this);
        // The launcher must supply extras holding a News under the key "news"; the rest of the
        // class dereferences it without a null check.
        news = getIntent().getExtras().getParcelable("news");
        Log.e("tostring",news+"");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upcoming_event_detail;
    }

    @Override
    public void initViews() {
        mainView = findViewById(R.id.view);
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        rightIcon = (ImageView) findViewById(R.id.title_right_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        reloadLayout = (LinearLayout) findViewById(R.id.rl_reload);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        // Type "1" shows the share icon and type "2" hides it; any other type leaves the icon as
        // laid out. loadPageUrl sets its visibility again after checking the network and package.
        if (news.getType().equals("1")) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(R.mipmap.news_article_icon);
        } else if (news.getType().equals("2")) {
            rightIcon.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript must be enabled for the page to reach the bridge methods in
        // InJavaScriptLocalObj.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Exposes InJavaScriptLocalObj to page script under the name local_obj, so the page can
        // call showSource, toMain and toDetail.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The progress bar is shown with a value of 1 when a page starts so it is visible at once,
        // and hidden when the page finishes; onProgressChanged fills in the values between.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(1);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is copied straight to the bar.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJsInterfaces();
        }
    }


    @Override
    public void setListeners() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        loadPageUrl();
    }

    /**
     * Shows either the web page or the offline panel depending on connectivity; the reload button
     * calls this again, so each branch sets every view it touches to a definite state.
     */
    private void loadPageUrl() {
        if (NetWorkUtils.isNetworkConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(news.getJump_url());
            String packageName = context.getPackageName();
            // The share icon is kept only when the running package name matches one of the two
            // listed names and the news type is "1"; in any other package the icon is hidden even
            // for type "1".
            if ("com.ixtetix.flashloan".equals(packageName) || "com.ixtetix.flashloanpre".equals(packageName)) {
                if (news.getType().equals("1")) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else
                    rightIcon.setVisibility(View.GONE);
            } else
                rightIcon.setVisibility(View.GONE);
            return;
        } else {
            // Offline: the page, progress bar and share icon are hidden and the reload panel is
            // shown, whose button leads back to this method.
            rightIcon.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:// 返回
                finish();
                break;
            case R.id.title_right_iv:// 分享
                // A new popup is built on every share tap; its listener is this activity, so share
                // results come back through onComplete, onError and onCancel.
                sharePopupWindow = new SharePopupWindow(this);
                sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sharePopupWindow.dismiss();
                    }
                });
                sharePopupWindow.setPlatformActionListener(this);
                ShareBean shareBean = new ShareBean();
                // When the page has sent is_face "1" through showSource, its meta values are
                // shared; otherwise the title, introduction, share image and jump URL of the news
                // item are used.
                if (isFace.equals("1")) {
                    shareBean.setTitle(shareTitle);
                    shareBean.setText(shareText);
                    shareBean.setImageUrl(shareImageUrl);
                    shareBean.setUrl(shareUrl);
                } else {
                    shareBean.setTitle(news.getTitle());
                    shareBean.setText(news.getIntroduce());
                    shareBean.setImageUrl(news.getShare_img());
                    shareBean.setUrl(news.getJump_url());
                }
                System.out.println("abc:" + shareBean.toString());
                sharePopupWindow.setShareBean(shareBean);

                sharePopupWindow.initView();
                // Opened as a drop-down anchored on the view_temp view.
                sharePopupWindow.showAsDropDown(findViewById(R.id.view_temp));
                break;
            case R.id.btn_reload:
                loadPageUrl();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel posts what 0, so handleMessage only dismisses the popup without a toast.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        // Success leaves what at its default 0 and only fills arg1, arg2 and obj, so handleMessage
        // treats it like a cancel: popup dismissed, no toast.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors post what 1, the only value that makes handleMessage show the failure toast.
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }
        if (sharePopupWindow != null)
            sharePopupWindow.dismiss();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is no earlier page does it finish
        // the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                finish();
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Removes three named JavaScript interfaces from the WebView after setup; the only interface
     * this class adds itself is local_obj.
     */
    private void removeUnsafeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");
        filePathCallback = uploadMsg;
        if (filePathCallback == null) {
            filePathCallback.onReceiveValue(null);
        } else {
            showFileChooserDialog();
        }

    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        filePathCallbacks = filePathCallback;
        if (filePathCallbacks == null) {
            filePathCallbacks.onReceiveValue(null);
        } else {
            showMultiFileChooserDialog();
        }

    }

    /**
     * The options come from R.array.option; indexes 0, 1 and 2 are handled as gallery, camera and
     * video, and any other index starts nothing. Cancelling the dialog runs ReOnCancelListener so
     * the page's callback gets null instead of waiting.
     */
    public void showFileChooserDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("相册/拍照")
                .setItems(R.array.option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1002);
                        } else if (which == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera is told to write to a fresh file path; that same path is
                            // kept in imagePath and currentPhotoPath for onActivityResult.
                            intent.putExtra("output", toFileUri(createImageFilePath()));
                            startActivityForResult(intent, 1001);
                        } else if (which == 2) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // EXTRA_VIDEO_QUALITY 1 asks the capture app for high quality video.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, 1006);
                        }

                    }
                });
        dialogBuilder.show();
    }

    /**
     * Same three options as showFileChooserDialog but with request codes 1003, 1004 and 1005, so
     * results go to filePathCallbacks; video capture here sets no quality extra.
     */
    public void showMultiFileChooserDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册/拍照")
                .setItems(R.array.option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1003);
                        } else if (which == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("output", toFileUri(createImageFilePath()));
                            startActivityForResult(intent, 1004);
                        } else if (which == 2) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            startActivityForResult(intent, 1005);
                        }

                    }
                });
        dialogBuilder.show();
    }

    private Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Example: with currentTimeMillis 12345 the path is storageDir + "/IMG12345.jpg". When
     * external storage is not mounted, nothing is created or assigned and the previous imagePath
     * is returned, which is null on the first call.
     */
    public String createImageFilePath() {
        String imageFileName = null;
        //判断是否存在sd卡
        boolean sdExist = android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdExist) {
            //图片文件的存放目录
            File path = new File(storageDir);
            path.mkdirs();
            //图片文件名字
            imageFileName = storageDir + "/IMG" + System.currentTimeMillis() + ".jpg";
            //全路径
            imagePath = imageFileName;
            //图片文件的全路径
            currentPhotoPath = imageFileName;
        }
        return imagePath;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1001 || (requestCode == 1002)) {
                if (resultCode == RESULT_OK) {
                    Uri result = null;
                    if (data == null) {
                        if (TextUtils.isEmpty(imagePath))
                            return;
                        result = Uri.parse("file://" + imagePath);
                    } else {
                        result = data.getData();
                        if (result != null) {
                            if (result.getScheme().equals("content")) {
                                Cursor cursor = getContentResolver().query(result, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                        if (columnIndex > -1)
                                            result = Uri.parse("file://" + cursor.getString(columnIndex));
                                    }
                                    cursor.close();
                                }
                            }

                        } else {
                            // An intent without a Uri: the photo at currentPhotoPath is decoded
                            // and inserted into MediaStore, and compressAndGetUri re-encodes it as
                            // JPEG back into currentPhotoPath, returning that file's Uri.
                            Bitmap b = BitmapFactory.decodeFile(currentPhotoPath);
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    getContentResolver(), b, null, null));
                            result = compressAndGetUri(filePathCallback, uri);
                        }
                    }
                    Log.e("success", result + "==");
                    // The callback is cleared after a successful answer so a later result cannot
                    // reuse it.
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
            if (requestCode == 1003 || requestCode == 1004) {
                if (resultCode == RESULT_OK) {
                    Uri result = null;
                    if (data == null) {
                        if (TextUtils.isEmpty(imagePath))
                            return;
                        result = Uri.parse("file://" + imagePath);
                    } else {
                        result = data.getData();
                        if (result == null) {
                            // Same recovery as the single path but through compressAndGetUriArray;
                            // the decoded bitmap is recycled once its copy has been inserted and
                            // re-encoded.
                            Bitmap b = BitmapFactory.decodeFile(currentPhotoPath);
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    getContentResolver(), b, null, null));
                            result = compressAndGetUriArray(filePathCallbacks, uri);
                            b.recycle();
                        } else {
                            if (result.getScheme().equals("content")) {
                                Cursor cursor = getContentResolver().query(result, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                        if (columnIndex > -1)
                                            result = Uri.parse("file://" + cursor.getString(columnIndex));
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                    Log.e(requestCode + " result", result + "---");
                    // The single resolved Uri is wrapped in a one-element array, as the array
                    // callback expects.
                    filePathCallbacks.onReceiveValue(new Uri[]{result});
                    if (filePathCallbacks != null)
                        filePathCallbacks = null;
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }
            if (requestCode == 1006 || requestCode == 1005) {
                // Video results go to the array callback from API 21 and to the single callback
                // below it; with no intent data, both pending callbacks are answered with null.
                if (data != null) {
                    Uri result = data.getData();
                    if (Build.VERSION.SDK_INT >= 21)
                        filePathCallbacks.onReceiveValue(new Uri[]{result});
                    else
                        filePathCallback.onReceiveValue(result);
                } else {
                    clearFileCallbacks();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "onActivityResult", e);
            // Delivering null can throw IllegalStateException if a callback was already answered;
            // catching it keeps the handler from throwing, and both fields are nulled after either
            // way.
            try {
                clearFileCallbacks();
            } catch (IllegalStateException answered) {
                Log.e("Exception", "file chooser already answered", answered);
            }
            filePathCallbacks = null;
            filePathCallback = null;
        }
    }


    /**
     * Reads the file path for uri from MediaStore's DATA column, decodes that image and writes it
     * as JPEG at quality 80 to currentPhotoPath, returning that file's Uri. It returns null when
     * the cursor is null or empty. On any exception other than FileNotFoundException, it sends
     * null to valueCallback and returns null. The cursor is closed in finally.
     */
    private Uri compressAndGetUri(ValueCallback<Uri> valueCallback, Uri uri) {
        Uri result = null;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        String[] filePath = {MediaStore.Images.Media.DATA};
        cursor = resolver.query(uri, filePath, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePath[0])));
                    File file = new File(currentPhotoPath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        valueCallback.onReceiveValue(null);
                    }
                    result = Uri.fromFile(file);
                }
            }

        } catch (Exception e) {
            valueCallback.onReceiveValue(null);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * The same steps as compressAndGetUri, with null sent to the array callback on failure;
     * onActivityResult wraps the returned Uri in an array itself.
     */
    private Uri compressAndGetUriArray(ValueCallback<Uri[]> valueCallback, Uri uri) {
        Uri result = null;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        String[] filePath = {MediaStore.Images.Media.DATA};
        cursor = resolver.query(uri, filePath, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePath[0])));
                    File file = new File(currentPhotoPath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        valueCallback.onReceiveValue(null);
                    }
                    result = Uri.fromFile(file);
                }
            }

        } catch (Exception e) {
            valueCallback.onReceiveValue(null);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Answers each pending callback with null and clears it, so the page's file input stops
     * waiting; fields that are already null are skipped, so repeated calls do nothing more.
     */
    private void clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    /**
     * A cancelled dialog, by back press or an outside tap, means no picker was started, so the
     * pending callback is answered with null here.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            clearFileCallbacks();
        }
    }

    /**
     * Methods here are called from page script through the local_obj name and run on a WebView
     * thread, not the UI thread.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String source) {
            Document doc = Jsoup.parse(source);
            if (!doc.select("meta[name=is_face]").isEmpty()) {
                isFace = doc.select("meta[name=is_face]").get(0).attr("content");
                shareTitle = doc.select("meta[name=shareTitle]").get(0).attr("content");
                shareText = doc.select("meta[name=shareDesc]").get(0).attr("content");
                shareImageUrl = doc.select("meta[name=imgUrl]").get(0).attr("content");
                shareUrl = doc.select("meta[name=shareUrl]").get(0).attr("content");
            }
        }

        @JavascriptInterface
        public void toMain() {
            Intent intent = new Intent(NewsDetailActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SPUtil.putInt(NewsDetailActivity.this.context, "indexFragment", 3, 4);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void toDetail(String id, String institutionName) {
            StatisticsUtil.onEvent("detail_page", "新闻详情页_" + id);
            Intent intent = new Intent(NewsDetailActivity.this, PartnerDetailsActivity.class);
            intent.putExtra("id", Integer.parseInt(id));
            intent.putExtra("institutionName", institutionName);
            startActivity(intent);
        }
    }
}
