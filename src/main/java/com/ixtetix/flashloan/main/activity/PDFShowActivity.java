/*
 * Downloads the file named by the "url" extra on a background thread into a "hetong" folder on
 * external storage, then opens it in an external PDF viewer; the WebView is configured but nothing
 * is loaded into it. The thread reports through sendStatus to a Handler on the main thread: 101
 * opens the viewer and 102 shows an error toast, and both dismiss the loading dialog shown in
 * loadPage. onDestroy deletes the plain files in that folder.
 */
package com.ixtetix.flashloan.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PDFShowActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;
    private String url;
    /**
     * Set in loadPage before the download thread starts; the thread, the handler and onDestroy all
     * read them.
     */
    private String fileName,saveDir;


    @Override
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_web_agree;
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //可用JS
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadPage() {
        fileName = url.substring(url.lastIndexOf("/") + 1);
        saveDir = Environment.getExternalStorageDirectory() + File.separator + "hetong" + File.separator;
        LoadingDialog.show(this, false);
        new Thread(){
            @Override
            public void run() {
                downloadFile(url, fileName);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_iv:
            case R.id.cancle_iv:
                finish();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void handleMessage(android.os.Message msg) {
            if(!Thread.currentThread().isInterrupted()){
                switch(msg.what){
                    case 101:
                        LoadingDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(saveDir+fileName)), "application/pdf");
                        startActivity(intent);
                        break;
                    case 102:
                        LoadingDialog.dismiss();
                        showToast("出现异常，请稍后重试");
                        break;
                }
            }
        };
    };

    /**
     * Runs on the background thread and copies the stream to the file in 1024-byte chunks; any
     * exception, from connecting through writing, is reported as 102.
     */
    public void downloadFile(String url, String fileName) {
        try {
            URL httpUrl = new URL(url);
            URLConnection urlConnection = httpUrl.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            File parentFile = new File(saveDir);
            File file = new File(saveDir+fileName);
            if(!parentFile.exists())
                parentFile.mkdirs();
            if(!file.exists())
                file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(saveDir+fileName);
            byte[] buf = new byte[1024];
            int len;
            // Status 0 is sent before copying, but the handler has no case for it, so it has no
            // effect.
            sendStatus(0);
            while((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            inputStream.close();
            sendStatus(101);
        } catch (Exception e) {
            sendStatus(102);
        }
    }
    private void sendStatus(int msgId) {
        Message message = new Message();
        message.what = msgId;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // saveDir must already be set by loadPage, otherwise new File(null) throws.
        deleteFilesIn(saveDir);
        super.onDestroy();
    }

    private void deleteFilesIn(String path) {
        File fileDir = new File(path);
        // listFiles returns null for a missing path or an I/O error; only plain files are deleted
        // and subfolders are left in place.
        if (fileDir!=null && fileDir.exists() && fileDir.isDirectory() && fileDir.listFiles()!=null){
            for (File file : fileDir.listFiles()) {
                if(file.isFile())
                    file.delete();
            }
        }
    }
}
