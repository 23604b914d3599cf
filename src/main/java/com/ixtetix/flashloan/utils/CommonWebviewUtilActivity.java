/*
 * Shows a web page in a WebView, taking the title and URL from the launching Intent. An integer
 * "from" extra picks which statistics event is sent when the user leaves. initView reads title and
 * url, so it needs getIntentData to have run first. Links ending in .pdf are intercepted:
 * downloadPdf fetches the file on a new thread, and sendStatus reports back through
 * messageHandler, which opens the saved file in a PDF viewer or shows an error toast. The files
 * saved in saveDir are deleted when the activity is destroyed.
 */
package com.ixtetix.flashloan.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CommonWebviewUtilActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView titleBackImage;
    private TextView titleText;
    private String title;
    private String url;
    /**
     * Values 1, 2 and 3 select the report_example, setting_about and setting_help back events. Any
     * other value, including the default 0, sends no event.
     */
    private int source = 0;
    /**
     * saveDir and fileName are set before the download thread starts and are read again by
     * messageHandler to rebuild the path of the file to open. A second PDF link tapped before the
     * first download finishes replaces fileName for both.
     */
    private String saveDir;// 文件保存路径
    private String fileName;// 下载的文件名

    @Override
    public void getIntentData() {
        super.getIntentData();
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        source = getIntent().getIntExtra("from", 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);

        titleBackImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This event choice is repeated in onBackPressed, so a new source code has to be
                // added in both places.
                if (source == 1) {
                    StatisticsUtil.onEvent("report_example_back", "");
                } else if (source == 2) {
                    StatisticsUtil.onEvent("setting_about_back", "");
                } else if (source == 3) {
                    StatisticsUtil.onEvent("setting_help_back", "");
                }
                finish();
            }
        });
        titleText.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);
        // 5.0以上关闭混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);// 设置JS支持
        webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置字体解码
        webView.getSettings().setBuiltInZoomControls(false);

        webView.requestFocus();// 取得焦点
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);// 滚动条风格
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);// 支持插件

        // 关闭webview中缓存
        webView.getSettings().setAppCacheEnabled(false);

        // 设置自适应屏幕，两者合用
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Together with overview mode, the wide viewport makes pages zoom out to fit the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置 HTML5 的本地存储
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network, which matches the app cache being
        // turned off above.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口

        // 当要下载的文件时触发DownloadListener接口,这里通过隐式意图调用系统的下载器来下载文件
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String mimetype, String contentDisposition, String arg3, long arg4) {
                //通过隐式意图调用系统自带的下载器
                Uri uri = Uri.parse(url);
                // The download URL is handed to whichever app handles ACTION_VIEW for it. If no
                // app can handle it, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Progress restarts at 1, so the bar is visible but almost empty until
                // onProgressChanged reports real values.
                progressBar.setProgress(1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the PDF itself and hands it to the
                // download path. Any other URL gets the default handling, which lets the WebView
                // load it.
                if (url.endsWith(".pdf")) {
                    downloadPdf(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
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
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.loadUrl(url);

        // 去掉有漏洞的js接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface only exists from API 11 (HONEYCOMB), which is why this
            // call is guarded.
            removeJsBridges();
        }

        // saveDir ends with a separator so that downloadFile and messageHandler can append
        // fileName directly. onDestroy empties this same directory.
        saveDir = Environment.getExternalStorageDirectory() + File.separator + "hetong" + File.separator;

    }

    /**
     * 去掉有漏洞的js接口
     */
    private void removeJsBridges() {
        // Removes any JavaScript interfaces registered under these three names. A name that is not
        // registered has no effect.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only at the first page does it send the source
        // event and close the screen.
        if (webView.canGoBack()) {// 表示是否可以返回上一页
            webView.goBack();
        } else {
            if (source == 1) {
                StatisticsUtil.onEvent("report_example_back", "");
            } else if (source == 2) {
                StatisticsUtil.onEvent("setting_about_back", "");
            } else if (source == 3) {
                StatisticsUtil.onEvent("setting_help_back", "");
            }
            super.onBackPressed();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }


    /**
     * 下载pdf格式的协议文件
     */
    // 开启文件下载
    private void downloadPdf(final String pdfUrl) {
        // fileName is the text after the last slash: a URL ending in /a/contract.pdf gives
        // contract.pdf.
        fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        // The loading dialog stays up until messageHandler receives status 101 or 102.
        LoadingDialog.show(CommonWebviewUtilActivity.this, false);
        // Network and file I/O run off the main thread, and results come back only through
        // sendStatus.
        new Thread() {
            public void run() {
                downloadFile(pdfUrl, fileName);
            }
        }.start();
    }

    /**
     * 开始下载文件
     */
    public void downloadFile(String netUrl, String fileName) {

        try {
            URL url = new URL(netUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // The directory is created if it is missing, and an existing file with the same name
            // is overwritten.
            File dir = new File(saveDir);
            File file = new File(saveDir + fileName);
            FileOutputStream fos;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(saveDir + fileName);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Status 0 is sent before copying starts, but it matches no case in messageHandler, so
            // it has no visible effect.
            sendStatus(0);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            inputStream.close();
            sendStatus(101);
        } catch (Exception e) {
            // Any failure, whether a bad URL, the connection, creating the file or writing it, is
            // reported as 102.
            sendStatus(102);
        }

    }

    /**
     * 发送下载的状态
     */
    private void sendStatus(int status) {
        // This is called from the download thread. messageHandler is created with the thread that
        // constructs the activity, so handleMessage runs on that thread's looper.
        Message msg = new Message();
        msg.what = status;
        messageHandler.sendMessage(msg);
    }

    /**
     * 定义消息处理器， 用于处理下载过程中的状态
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 101:// 下载完成
                        // 打开文件
                        LoadingDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Points at the same saveDir plus fileName path that downloadFile wrote,
                        // typed as application/pdf. FLAG_ACTIVITY_NEW_TASK starts the viewer in
                        // its own task.
                        intent.setDataAndType(Uri.fromFile(new File(saveDir + fileName)), "application/pdf");
                        startActivity(intent);

                        break;
                    case 102:// 下载错误
                        LoadingDialog.dismiss();
                        showToast("出现异常，请稍后重试");
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 清除协议文件缓存
        clearDirectory(saveDir);
        super.onDestroy();
    }

    /*
     * 删除文件夹中的文件
     */
    private void clearDirectory(String fileDir) {
        File directory = new File(fileDir);
        // Only plain files directly inside the directory are deleted. Subdirectories and the
        // directory itself are left in place.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            if (directory.listFiles() != null) {
                for (File f : directory.listFiles()) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }
}
