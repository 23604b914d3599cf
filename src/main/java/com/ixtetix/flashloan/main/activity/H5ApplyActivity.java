/*
 * Shows a loan application web page in a WebView and decides what happens when the user leaves it.
 * Intent extras read in readIntentExtras drive the screen: reloadPage loads the url, and
 * make_order picks the exit path. That path is either a leave dialog whose "already applied"
 * choice posts submitApplication, or a status callback sent by postCallbackRequest. Both requests
 * build a signed query from the current second, the sign key and a slice of a hash, then send the
 * form through PostRequest and VolleyManager. File inputs on the page come back through
 * openFileChooser or onShowFileChooser, which store a pending ValueCallback and open a picker
 * dialog; onActivityResult later answers that callback according to the request code and clears
 * it.
 */
package com.ixtetix.flashloan.main.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.fragment.HomeLoanFragment;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CustomDialog;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.customwebview.ImageUtil;
import com.ixtetix.flashloan.view.customwebview.ReWebChomeClient;
import com.ixtetix.flashloan.view.customwebview.ReWebViewClient;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请界面
 */
public class H5ApplyActivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {

    /**
     * Page address from the intent; reloadPage loads it, and for a full-H5 application with form 4
     * it is also sent to the server as jump_url.
     */
    private String url;
    private Context context;
    private String title;
    private TextView titleView;
    private TextView tipView;
    private ImageView backButton;
    private WebView webView;

    //WebViews的选择文件监听回调
    private ValueCallback<Uri> fileCallback;
    /**
     * Array-form callback stored by onShowFileChooser; it stays set until onActivityResult or
     * clearFileCallbacks hands it a value and nulls it.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;

    /**
     * Evaluated once at construction; buildCaptureFilePath creates this folder and names camera
     * photos inside it.
     */
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
    /**
     * Path of the most recent capture target; onActivityResult falls back to it when the camera
     * returns no data Intent.
     */
    String imagePath;
    /**
     * Set together with imagePath; resolveImageUri and resolveImageUris decode from it and also
     * write their recompressed JPEG back to this same file.
     */
    String latestImagePath;
    /**
     * Partner id used in analytics labels of the form "xdId_title" and sent as xd_id in
     * submitApplication.
     */
    private int xdId;

    //make_order 是否回传数据 0-不处理 1-判断产品是否申请 2-返回结果回调
    private int makeOrder;
    /**
     * Product id from the "id" extra; 0 means no status callback is posted on exit.
     */
    private int productId;

    //完全h5申请开关
    private int isH5;
    /**
     * Only the value 4, together with isH5 == 1, makes submitApplication add jump_url.
     */
    private int whichForm;

    /**
     * Reused for every leave-dialog event, and each button puts its own key, so entries from
     * earlier clicks stay in the map sent with later events.
     */
    HashMap<String, String> eventParams = new HashMap<>();
    HashMap<String, String> backEventParams = new HashMap<>();
    /**
     * Rebuilt on each chooser request, so it only ever refers to the latest picker.
     */
    AlertDialog.Builder pickerDialog;

    /**
     * Missing int extras default to 0, which means exit without a dialog (makeOrder), no status
     * callback (productId) and no jump_url (isH5). Needs to run before initViews, which reads
     * title, and before reloadPage, which reads url.
     */
    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        context = this;
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        xdId = getIntent().getIntExtra("xd_id", 0);
        productId = getIntent().getIntExtra("id", 0);
        makeOrder = getIntent().getIntExtra("make_order", 0);
        isH5 = getIntent().getIntExtra("is_h5", 0);
        whichForm = getIntent().getIntExtra("which_form", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_h5;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        backButton.setImageResource(R.mipmap.icon_h5_x);
        titleView = (TextView) findViewById(R.id.title_tv);
        tipView = (TextView) findViewById(R.id.tv_tip);
        // Keeps the app name up to its first '-', e.g. "Name-Suffix" gives "Name"; a name without
        // '-' is used whole.
        tipView.setText("此为" + getResources().getString(R.string.app_name).split("-")[0] + "官方认证借款机构，请放心申请");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon logs the back event and goes straight to handleExit, skipping the
                // WebView history that onBackPressed walks first.
                backEventParams.put("产品详情外返回", xdId + "_" + title);
                TCAgent.onEvent(context, "产品详情外返回", "", backEventParams);
                handleExit();
            }
        });

        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);

        webView = (WebView) this.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);//支持js
        webView.getSettings().setBlockNetworkImage(false);//显示网路图

        // Mixed-content mode exists from API 21 on; NEVER_ALLOW stops an https page from loading
        // http sub-resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //设置编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //关闭缩放控件
        webView.getSettings().setBuiltInZoomControls(false);

        webView.requestFocus();
        //滚动条覆盖在内容外侧
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        //支持HTML5 storage (Web Storage)
        webView.getSettings().setDatabaseEnabled(true);
        // App-private "database" directory, reused as the geolocation database path.
        String databaseDirectory = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(databaseDirectory);

        webView.getSettings().setDomStorageEnabled(true);


        // Forces software rendering for this WebView instead of a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Downloads are not handled inside the WebView; the link is handed to whatever app answers
        // ACTION_VIEW for that URI.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // ReWebViewClient gets the progress bar; this override only delegates to it.
        webView.setWebViewClient(new ReWebViewClient(this, progressBar) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Passing this activity as the OpenFileChooserCallBack is what routes page file inputs to
        // openFileChooser and onShowFileChooser.
        webView.setWebChromeClient(new ReWebChomeClient(H5ApplyActivity.this));

        // Makes sure the ImageUtil directory exists before any capture; the mkdirs result is
        // ignored.
        createImageDir();

        //移除一些js的接口
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            removeJsInterfaces();
        }
        // First page load happens here; onRetry does nothing, so only reloadPage reloads.
        reloadPage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 退出处理
     */
    private void handleExit() {
        // makeOrder 1 asks the user through the leave dialog. makeOrder 2 with a product posts the
        // status callback and leaves closing to its response, so the screen closes only on rs_code
        // 1000. makeOrder 2 with productId 0, or any other value, finishes at once.
        if (makeOrder == 1) {
            showLeaveDialog();
        } else if (makeOrder == 2) {
            if (productId != 0) {
                postCallbackRequest();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Delivering null tells the WebView the pick was cancelled so the page can ask again; nulling
     * the fields prevents a second delivery to the same callback.
     */
    private void clearFileCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (fileCallbacks != null) {
            fileCallbacks.onReceiveValue(null);
            fileCallbacks = null;
        }
    }

    private void createImageDir() {
        String imageDir = ImageUtil.getImageDir();

        File f = new File(imageDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void removeJsInterfaces() {

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }

    @Override
    public void onRetry() {
    }

    /**
     * Always loads the url from the intent, not the page currently shown.
     */
    @Override
    public void reloadPage() {
        webView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        Log.e("goback", "" + webView.canGoBack());
        // Back first walks the WebView history; exit rules apply only on the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Unlike handleExit, makeOrder 2 here posts the callback and still leaves immediately
            // through super.onBackPressed without waiting for the reply.
            if (makeOrder == 1) {
                showLeaveDialog();
            } else {
                if (makeOrder == 2 && productId != 0) {
                    postCallbackRequest();
                }
                super.onBackPressed();
            }
        }
    }

    private void showLeaveDialog() {
        // Three click listeners: the first only logs "just browsing", the second returns to
        // MainActivity, the third logs "already applied" and submits.
        new CustomDialog(context,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventParams.put("只是逛逛", xdId + "_" + title);
                        TCAgent.onEvent(context, "产品详情是否申请", "只是逛逛", eventParams);
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventParams.put("返回首页", xdId + "_" + title);
                TCAgent.onEvent(context, "产品详情是否申请", "返回首页", eventParams);
                // If MainActivity is not running it is started in a new task, this screen
                // finishes, and the partner details screen kept in MyApplication is finished too
                // when one is held.
                if (!MyApplication.isActivityAlive(MainActivity.class)) {
                    Intent i = new Intent(H5ApplyActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stores the indexFragment preference before starting MainActivity; both
                    // branches write the same values.
                    SPUtil.putInt(H5ApplyActivity.this, "indexFragment", 3, 4);
                    startActivity(i);
                    finish();
                    if (MyApplication.getInstance().partnerDetailsActivity!=null){
                        MyApplication.getInstance().partnerDetailsActivity.finish();
                    }
                } else {
                    Intent i = new Intent(H5ApplyActivity.this, MainActivity.class);
                    SPUtil.putInt(H5ApplyActivity.this, "indexFragment", 3, 4);
                    startActivity(i);
                    finish();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventParams.put("已经申请", xdId + "_" + title);
                TCAgent.onEvent(context, "产品详情是否申请", "已经申请", eventParams);
                // Closing here depends on the server reply handled in submitApplication.
                submitApplication();
            }
        }
        );

    }

    private void submitApplication() {


        progressDialog = new ProgressDialog(context);
        // Seconds since the epoch; the same value goes into the hash input and into auth_tms.
        long timestamp = System.currentTimeMillis() / 1000;

        String sign = NetConstantParams.getSignKey(context);


        // Hash input is the timestamp text followed by the sign key, e.g. timestamp 100 and key K
        // give "100K".
        String ec_str = timestamp + sign;

        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String ecdata = "";

        try {
            // Keeps characters 8 through 23 of the digest string, 16 characters; if hashing
            // throws, ecdata stays "" and the request is still sent.
            ecdata = MD5Util.encrypt(ec_str).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // ecdata is appended directly after alertLoanUrl, then the timestamp, device id and user
        // id follow as auth_tms, auth_did and auth_uid.
        String url = NetConstantParams.alertLoanUrl + ecdata + "&auth_tms=" + timestamp
                + "&auth_did=" + did
                + "&auth_uid=" + NetConstantParams.getUid(context);

        Map map = new HashMap<>();
        map.put("uid", NetConstantParams.getUid(context));
        map.put("xd_id", xdId + "");
        // jump_url is sent only for a full-H5 application with form 4.
        if (isH5 == 1 && whichForm == 4) {
            map.put("jump_url", this.url);
        }

        PostRequest<String> stringPostRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            // rs_code 1000 flags HomeLoanFragment for refresh and closes this screen; any other
            // code shows rs_msg and stays. optInt yields 0 for a missing code, so a reply without
            // one is treated as failure; unparsable JSON is only logged.
            public void handleResponse(String json) {
                LoadingDialog.dismiss();
                System.out.println("H5==========" + json);
                try {
                    JSONObject jo = new JSONObject(json);
                    int result = jo.optInt("rs_code");
                    String rs_msg = jo.optString("rs_msg");
                    if (result == 1000) {
                        HomeLoanFragment.needsRefresh = true;
                        finish();
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With JSON parsing off, the reply arrives as the raw String that onSuccess casts.
        stringPostRequest.setParseJson(false);
        // The form is encrypted with the same sign key that went into the hash.
        stringPostRequest.addEncryptedData(sign, map);
        // The loading dialog opens before the request is queued; both the success and error paths
        // dismiss it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(stringPostRequest, null);

    }


    /**
     * Uses the same signing scheme as submitApplication against h5StatusUrl, with only the product
     * id in the body. No loading dialog is shown, and the screen closes only when rs_code is 1000.
     */
    private void postCallbackRequest() {

        Log.e("示例合作方回调", "-----------------");

        long timestamp = System.currentTimeMillis() / 1000;

        String sign = NetConstantParams.getSignKey(context);

        String ec_str = timestamp + sign;

        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String ecdata = "";
        try {
            ecdata = MD5Util.encrypt(ec_str).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = NetConstantParams.h5StatusUrl + ecdata + "&auth_tms=" + timestamp
                + "&auth_did=" + did
                + "&auth_uid=" + NetConstantParams.getUid(context);

        Log.d("示例合作方*************", url);

        Map<String, Object> map = new HashMap<>();
        map.put("id", productId);

        PostRequest<String> stringPostRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the user just sees a toast and stays on the page.
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            public void handleResponse(String json) {

                Log.d("示例合作方*************", json);

                try {
                    JSONObject jo = new JSONObject(json);
                    int result = jo.optInt("rs_code");
                    if (result == 1000) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        stringPostRequest.setParseJson(false);
        stringPostRequest.addEncryptedData(sign, map);
        VolleyManager.addRequest(stringPostRequest, null);
    }

    /**
     * WebView的文件选择回调
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile,
                                String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");
        // Legacy single-URI path; the callback is stored before the dialog opens so
        // onActivityResult (codes 1001, 1002, 1006) can answer it.
        this.fileCallback = uploadFile;

        if (uploadFile == null) {
            fileCallback.onReceiveValue(null);
        } else {
            showImagePickerDialog();
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> uploadFile,
                                  WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        // Array path used by newer WebViews; onActivityResult answers it for codes 1003, 1004 and
        // 1005.
        this.fileCallbacks = uploadFile;

        if (uploadFile == null) {
            fileCallbacks.onReceiveValue(null);
        } else {
            showFilePickerDialog();
        }
    }

    public void showImagePickerDialog() {

        // Options come from R.array.options: position 0 picks a gallery image (1002), 1 takes a
        // photo into a new file (1001), 2 records video (1006).
        pickerDialog = new AlertDialog.Builder(this.context);
        // Dismissing the dialog without a choice sends null to the pending callback through
        // clearFileCallbacks.
        pickerDialog.setOnCancelListener(new ReOnCancelListener());
        pickerDialog.setTitle("相册/拍照/录像");
        pickerDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pickerDialog, int position) {
                if (position == 0) { // choose file
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1002);
                } else if (position == 1){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // capture
                    // buildCaptureFilePath also records imagePath and latestImagePath, which
                    // onActivityResult reads after the camera returns.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(buildCaptureFilePath()));
                    startActivityForResult(intent, 1001);
                }else if (position == 2){
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // A quality extra of 1 requests high-quality video from the recorder.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 1006);
                }
            }
        });
        pickerDialog.show();
    }

    public void showFilePickerDialog() {

        // Same options as showImagePickerDialog, but with codes 1003, 1004 and 1005 so results go
        // to the array callback, and without the video quality extra.
        pickerDialog = new AlertDialog.Builder(this.context);
        pickerDialog.setOnCancelListener(new ReOnCancelListener());
        pickerDialog.setTitle("选择相册/拍照/录像");
        pickerDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pickerDialog, int position) {
                if (position == 0) { // choose file
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1003);
                } else if (position == 1) { // capture photo
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // capture
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(buildCaptureFilePath()));
                    startActivityForResult(intent, 1004);
                }else if (position == 2) {// capture video
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intent, 1005);
                }
            }
        });
        pickerDialog.show();
    }

    private Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public String buildCaptureFilePath() {
        // A new name is made only while external storage is mounted, e.g. millis 1234 gives
        // storageDir + "/IMG1234.jpg"; otherwise the previous imagePath is returned, which may be
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new File(storageDir).mkdirs();
            imagePath = storageDir + "/IMG" + System.currentTimeMillis() + ".jpg";
            latestImagePath = imagePath;
        }
        return imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three independent checks on the request code; any exception ends in the catch below,
        // which answers pending callbacks with null.
        try {
            if ((requestCode == 1001 || requestCode == 1002)) {
                if (resultCode == H5ApplyActivity.RESULT_OK) {
                    Uri result = null;

                    // A capture with EXTRA_OUTPUT may return no Intent, so the photo is taken from
                    // imagePath; with no path recorded, the method returns without answering the
                    // callback.
                    if (data == null) {
                        if (TextUtils.isEmpty(imagePath)) {
                            return;
                        }

                        result = Uri.parse("file://" + imagePath);
                    } else {
                        Uri origFileUrl = data.getData();

                        // Data without a URI: the file at latestImagePath is decoded, inserted
                        // into MediaStore, and resolveImageUri turns that entry back into a file
                        // URI for latestImagePath.
                        if (origFileUrl == null) {

                            Bitmap photo = BitmapFactory.decodeFile(latestImagePath);
                            Uri capturedImage = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), photo, null, null));
                            result = resolveImageUri(fileCallback, capturedImage);
                        } else if (origFileUrl.getScheme().equals("content")) {
                            String filePath = "";
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = context.getContentResolver().query(origFileUrl, filePathColumn, null, null, null);

                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                                    if (columnIndex > -1) {
                                        filePath = "file://" + cursor.getString(columnIndex);
                                    }
                                }

                                cursor.close();
                            }

                            if (!TextUtils.isEmpty(filePath)) {
                                result = Uri.parse(filePath);
                            } else {
                                result = origFileUrl;
                            }
                        } else {
                            result = origFileUrl;
                        }
                    }
                    Log.e("success", result + "==");
                    fileCallback.onReceiveValue(result);
                    // Cleared after delivery so the next chooser request starts with a fresh
                    // callback.
                    fileCallback = null;
                } else {
                    fileCallback.onReceiveValue(null);
                }

            }

            // Same resolution as above for the array callback; the single result is wrapped in a
            // one-element array.
            if (requestCode == 1003 || requestCode == 1004) {
                if (resultCode == H5ApplyActivity.RESULT_OK) {
                    Uri result = null;

                    if (data == null) {
                        if (TextUtils.isEmpty(imagePath)) {
                            return;
                        }

                        result = Uri.parse("file://" + imagePath);
                    } else {
                        Uri origUrl = data.getData();
                        if (origUrl == null) {
                            Bitmap photo = BitmapFactory.decodeFile(latestImagePath);
                            Uri capturedImage = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), photo, null, null));
                            result = resolveImageUris(fileCallbacks, capturedImage);
                            photo.recycle();
                        } else {

                            if (origUrl.getScheme().equals("content")) {
                                String filePath = "";
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = context.getContentResolver().query(origUrl, filePathColumn, null, null, null);

                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                                        if (columnIndex > -1) {
                                            filePath = "file://" + cursor.getString(columnIndex);
                                        }
                                    }
                                    cursor.close();
                                }

                                if (!TextUtils.isEmpty(filePath)) {
                                    result = Uri.parse(filePath);
                                } else {
                                    result = origUrl;
                                }
                            } else {
                                result = origUrl;
                            }
                        }
                    }

                    Log.e(requestCode + " result", result + "---");
                    fileCallbacks.onReceiveValue(new Uri[]{result});
                    if (fileCallbacks != null) {
                        fileCallbacks = null;
                    }
                } else {
                    fileCallbacks.onReceiveValue(null);
                }
            }

            // Video results skip the resultCode check, and a null Intent counts as cancel. The
            // callback is chosen by SDK level, array from API 21, single below, not by which
            // dialog started the recording.
            if (requestCode == 1006 || requestCode == 1005) {
                if (data != null) {
                    Uri newVideo = data.getData();
                    if (Build.VERSION.SDK_INT >= 21) {
                        fileCallbacks.onReceiveValue(new Uri[]{newVideo});
                    } else {
                        fileCallback.onReceiveValue(newVideo);
                    }
                } else {
                    clearFileCallbacks();
                }
            }

        } catch (Exception e) {
            // Any failure, such as no stored callback, is logged and both callbacks get null; the
            // inner try keeps a throwing callback from escaping onActivityResult.
            Log.e("Exception", String.valueOf(e.getMessage()));
            try {
                clearFileCallbacks();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up the file path behind source in MediaStore, decodes it and re-encodes it as JPEG at
     * quality 80 into latestImagePath, returning that file's URI. Returns null when the cursor is
     * null or empty; errors are reported to the callback as null.
     */
    private Uri resolveImageUri(ValueCallback<Uri> callback, Uri source) {
        ContentResolver cr = this.getContentResolver();
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor c = cr.query(source, filePathColumns, null, null, null);
        Bitmap photo = null;
        Uri result = null;

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    photo = BitmapFactory.decodeFile(c.getString(c.getColumnIndex(filePathColumns[0])));

                    File file = new File(latestImagePath);

                    try {
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callback.onReceiveValue(null);
                    }

                    result = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            callback.onReceiveValue(null);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Same as resolveImageUri but reports failures to the array-form callback used by
     * onShowFileChooser.
     */
    private Uri resolveImageUris(ValueCallback<Uri[]> callback, Uri source) {
        ContentResolver cr = this.getContentResolver();
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor c = cr.query(source, filePathColumns, null, null, null);
        Bitmap photo = null;
        Uri result = null;

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    photo = BitmapFactory.decodeFile(c.getString(c.getColumnIndex(filePathColumns[0])));

                    File file = new File(latestImagePath);

                    try {
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callback.onReceiveValue(null);
                    }

                    result = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            callback.onReceiveValue(null);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Used by both picker dialogs so a cancelled dialog answers whichever callback is pending with
     * null.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            clearFileCallbacks();
        }
    }
}
