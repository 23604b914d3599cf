/*
 * Hosts a WebView page whose address and title arrive as intent extras, and answers the page's
 * file-upload requests with a gallery image, a camera photo or a recorded video. The activity
 * registers itself as the OpenFileChooserCallBack of its chrome client. Each of the two chooser
 * hooks stores the WebView's pending callback in a field and opens a three-option dialog, which
 * launches a system activity under a request code. onActivityResult matches that code, turns the
 * returned data or the saved camera path into a Uri, and hands it to the stored callback. The
 * camera target path is carried across activity recreation in the saved-instance bundle.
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
import android.os.Bundle;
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

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.view.customwebview.ImageUtil;
import com.ixtetix.flashloan.view.customwebview.ReWebChomeClient;
import com.ixtetix.flashloan.view.customwebview.ReWebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OrderDetailsH5Activity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack{

    private Context context = this;
    private WebView webView;
    private ProgressBar progressBar;
    private String userId;

    private int orderId;
    private ImageView titleBackImage;
    private ImageView cancelImage;
    private TextView titleText;
    private String title;
    private String url;
    /**
     * Pending WebView upload callbacks: the single-Uri form is set by onOpenFileChooser and the
     * array form by onOpenFileChooserLollipop; most result branches null them after answering.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes pair up by dialog: 1001 (camera) and 1002 (gallery) go to the single-Uri
     * branch, 1003 (gallery) and 1004 (camera) to the array branch, and 1005 and 1006 to the video
     * branch.
     */
    private final static int FILECHOOSER_NORMAL_REQ_CODE = 1001;
    private final static int FILECHOOSER_DEFAULT_REQ_CODE = 1002;
    private final static int FILECHOOSER_ALTERNATIVE_REQ_CODE = 1003;
    private final static int FILECHOOSER_CAM_NORMAL_REQ_CODE = 1004;
    private final static int FILECHOOSER_CAM_DEFAULT_REQ_CODE = 1005;
    private final static int FILECHOOSER_CAM_VEDIO_RET_CODE = 1006;
    AlertDialog.Builder dialogBuilder;
    /**
     * Camera output path, set by getImageFilePath and saved in onSaveInstanceState, so it is still
     * known if the activity is recreated while the camera app is in front.
     */
    String filePath;

    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("uid");
        orderId = getIntent().getIntExtra("id",0);
        title = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        cancelImage = (ImageView) findViewById(R.id.cancle_iv);
        // The back arrow is hidden and the close icon shown, so the page is left through the close
        // icon or the back key, which walks WebView history first.
        titleBackImage.setVisibility(View.GONE);
        cancelImage.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_tv);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        //判断是否是安卓5.0以上的
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // With MIXED_CONTENT_NEVER_ALLOW an HTTPS page cannot load HTTP sub-resources; the
            // setting exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
        //启动数据库
        webView.getSettings().setDatabaseEnabled(true);
        // getDir creates the app-private "database" directory if it is missing; its path is used
        // as the geolocation database location.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  // 设置定位的数据库路径
        // 启动地理定位
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true); // 打开本地缓存提供JS调用
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Downloads are not fetched by the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW, and if none does, startActivity throws ActivityNotFoundException.
        webView.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new ReWebViewClient(this, progressBar));
        webView.setWebChromeClient(new ReWebChomeClient(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Drops three JavaScript bridges the platform WebView may inject;
            // removeJavascriptInterface exists from API 11, which the guard checks.
            removeJsInterfaces();
        }
    }

    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void initListener() {
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void loadPage() {
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is no
        // earlier page.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Answers any open callback with null, which tells the page no file was chosen, then drops the
     * reference so it is not answered again.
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
    /**
     * Runs when the chooser dialog is dismissed without a pick (back key or tap outside); without
     * it the page's upload request would stay unanswered.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            clearFileCallbacks();
        }
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");
        uploadMessage = uploadMsg;
        if (null == uploadMessage) {
            uploadMessage.onReceiveValue(null);
        } else{
            showImageChooser();
        }
    }

    @Override
    public void onOpenFileChooserLollipop(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        uploadMessageAboveL = uploadMsg;
        showFileChooser();
    }

    /**
     * 图片选择（拍摄，相册，录像）
     */
    public void showImageChooser(){
        // The index maps to labels in R.array.options, so their order must stay gallery, camera,
        // video. Example: tapping index 1 sends the camera to write its image to
        // getImageFilePath() under code 1001.
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("相册/拍照/录像");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                if (index == 0) {
                    Intent intent_image = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent_image.setType("image/*");
                    startActivityForResult(intent_image, FILECHOOSER_DEFAULT_REQ_CODE);
                } else if (index == 1) {
                    Intent camera_intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the photo to this file URI; when it returns no intent,
                    // onActivityResult falls back to filePath.
                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(getImageFilePath()));
                    startActivityForResult(camera_intent, FILECHOOSER_NORMAL_REQ_CODE);
                }else if (index == 2) {
                    Intent camera_video = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                    // Well-known EXTRA_VIDEO_QUALITY value 1 requests high quality, 0 low.
                    camera_video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(camera_video, FILECHOOSER_CAM_VEDIO_RET_CODE);
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * 图片选择（拍摄，相册，录像）andriod 5.0之后
     */
    public void showFileChooser(){
        // Same three options as showImageChooser but with codes 1003, 1004 and 1005, which route
        // results to the array callback; the video option here sets no quality extra.
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册/拍照/录像");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                if (index == 0) {
                    Intent i_image = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i_image.setType("image/*");
                    startActivityForResult(i_image, FILECHOOSER_ALTERNATIVE_REQ_CODE);
                } else if (index == 1) {
                    Intent camera_intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(getImageFilePath()));
                    startActivityForResult(camera_intent, FILECHOOSER_CAM_NORMAL_REQ_CODE);
                }else if (index == 2) {
                    Intent camera_video = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(camera_video, FILECHOOSER_CAM_DEFAULT_REQ_CODE);
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Convert File to Uri.
     *
     * @param path
     * 		A file path.
     * @return Uri object.
     */
    private Uri toFileUri(String path){
        return Uri.fromFile(new File(path));
    }

    public String getImageFilePath(){
        // Updates filePath only when external storage is mounted; otherwise the previous value,
        // possibly null, is returned. Every photo overwrites the same temp_img.jpg at the storage
        // root.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            filePath = Environment.getExternalStorageDirectory().getPath() + "/temp_img.jpg";
        }
        return filePath;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath",filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance wins over the one in the bundle.
        if(TextUtils.isEmpty(filePath)){
            filePath = savedInstanceState.getString("filePath");
        }
    }

    /**
     * 处理文件数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Three independent ifs keyed on request code; codes outside 1001 to 1006 do nothing. Any
        // exception thrown below lands in the catch at the end.
        try{
            if(requestCode == FILECHOOSER_NORMAL_REQ_CODE || requestCode == FILECHOOSER_DEFAULT_REQ_CODE){
                if(resultCode == RESULT_OK){
                    Uri result = null;
                    // A null intent after a camera shot means the photo was written to filePath,
                    // so that path becomes the result.
                    if(intent == null){
                        if(!TextUtils.isEmpty(filePath))
                            result = Uri.parse("file://"+filePath);
                    }else{
                        result = intent.getData();
                        if(result != null){
                            if(result.getScheme().equals("content")){
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = context.getContentResolver().query(result,proj,null,null,null);
                                if(cursor != null){
                                    if(cursor.moveToFirst()){
                                        int columnIndex = cursor.getColumnIndex(proj[0]);
                                        if(columnIndex > -1)
                                            result = Uri.parse("file://" + cursor.getString(columnIndex));
                                    }
                                    cursor.close();
                                }
                            }
                        }else{
                            // An intent without data: the camera file is decoded, inserted into
                            // the MediaStore gallery, and compressImageUri re-encodes it and
                            // returns a file URI. If insertImage returns null, Uri.parse throws
                            // and the outer catch answers the callback.
                            Bitmap bitmap = BitmapFactory.decodeFile(getImageFilePath());
                            result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null));
                            //图片压缩 --> uri
                            result = compressImageUri(uploadMessage,result);
                        }
                    }
                    Log.e("success",result+"==");
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }else{
                    // Cancelled or failed: the page gets null, meaning no file.
                    uploadMessage.onReceiveValue(null);
                }
            }

            // Array branch for codes 1003 and 1004, resolving the path the same way; result stays
            // null when the result code is not OK, which the page reads as a cancel.
            if(requestCode == FILECHOOSER_ALTERNATIVE_REQ_CODE || requestCode == FILECHOOSER_CAM_NORMAL_REQ_CODE){
                Uri[] result = null;
                if(resultCode == RESULT_OK){
                    Uri _uri = null;
                    if(intent == null){
                        if(!TextUtils.isEmpty(filePath))
                            _uri = Uri.parse("file://"+filePath);
                    }else{
                        _uri = intent.getData();
                        if(_uri == null){
                            Bitmap bitmap = BitmapFactory.decodeFile(getImageFilePath());
                            _uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null));
                            //图片压缩 --> uri
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                _uri = compressImageUris(uploadMessageAboveL,_uri);
                            }else{
                                _uri = compressImageUri(uploadMessage,_uri);
                            }
                            // The decoded bitmap is no longer needed once inserted into the
                            // gallery, so its pixel memory is released.
                            bitmap.recycle();
                        }else if(_uri.getScheme().equals("content")){
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = context.getContentResolver().query(_uri,proj,null,null,null);
                            if(cursor != null){
                                if(cursor.moveToFirst()){
                                    int columnIndex = cursor.getColumnIndex(proj[0]);
                                    if(columnIndex > -1)
                                        _uri = Uri.parse("file://" + cursor.getString(columnIndex));
                                }
                                cursor.close();
                            }
                        }
                    }
                    Log.e("result",_uri+"---");
                    // The array callback expects one entry per chosen file; here there is always
                    // exactly one.
                    result = new Uri[] { _uri };
                }
                uploadMessageAboveL.onReceiveValue(result);
                uploadMessageAboveL = null;
            }

            // Video branch: a null intent, as on cancel, answers the callback for the running API
            // level with null and returns; otherwise the returned URI is passed on unchanged, with
            // no content-to-file rewrite.
            if(requestCode == FILECHOOSER_CAM_VEDIO_RET_CODE || requestCode == FILECHOOSER_CAM_DEFAULT_REQ_CODE){
                if(intent == null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        if(uploadMessageAboveL != null)
                            uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }else{
                        if(uploadMessage != null)
                            uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    return;
                }
                Uri _uri = intent.getData();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    uploadMessageAboveL.onReceiveValue(new Uri[]{_uri});
                }else{
                    uploadMessage.onReceiveValue(_uri);
                }
            }
        }catch (Exception e){
            // Both callbacks are answered with null; if that throws IllegalStateException it is
            // logged, and both fields are nulled either way.
            Log.e("Exception","onActivityResult",e);
            try{
                clearFileCallbacks();
            }catch (IllegalStateException answered){
                Log.e("Exception","file chooser already answered",answered);
            }
            uploadMessageAboveL = null;
            uploadMessage = null;
        }
    }

    /**
     * 图片压缩，返回压缩后图片的uri
     */
    private Uri compressImageUri(ValueCallback<Uri> uploadMessage,Uri uri){
        // Looks up the image's file path through the DATA column, decodes it, and writes a JPEG
        // into the file from ImageUtil.getImageSavePath(), returning that file's URI. A null
        // cursor or empty result returns null. The error path answers the callback passed as
        // parameter, which shadows the field.
        ContentResolver cr = this.getContentResolver();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor =cr.query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    Bitmap bm = BitmapFactory.decodeFile(picturePath);
                    File file = new File(ImageUtil.getImageSavePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // JPEG quality 80 of 100 trades some detail for a smaller upload.
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the output file cannot be opened, the callback gets null, yet the
                        // file URI is still returned below.
                        uploadMessage.onReceiveValue(null);
                    }
                    return Uri.fromFile(file);
                }
            }catch (Exception e){
                uploadMessage.onReceiveValue(null);
            }finally {
                // The cursor is closed on every path, including the early return and the
                // exception.
                if(cursor != null)
                    cursor.close();
            }

        }
        return null;
    }

    /**
     * 图片压缩，返回压缩后图片的uri（多选回调）
     */
    private Uri compressImageUris(ValueCallback<Uri[]> uploadMessage,Uri uri){
        // Same steps as compressImageUri, but failures are reported through the array callback,
        // since the API 21+ chooser hook needs a Uri[] answer.
        ContentResolver cr = this.getContentResolver();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor =cr.query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    Bitmap bm = BitmapFactory.decodeFile(picturePath);
                    File file = new File(ImageUtil.getImageSavePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uploadMessage.onReceiveValue(null);
                    }
                    return Uri.fromFile(file);
                }
            }catch (Exception e){
                uploadMessage.onReceiveValue(null);
            }finally {
                if(cursor != null)
                    cursor.close();
            }

        }
        return null;
    }
}
