package com.ixtetix.flashloan.view.customwebview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的选择文件(input type=file)交给页面处理。
 */
public class ReWebChomeClient extends WebChromeClient {

    /** 各页面所用的回调名不同, 选择文件时都会被调用; onRetry/reloadPage 供网页加载出错时重试 */
    public interface OpenFileChooserCallBack {
        default void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        }

        default void onOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        }

        default void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        }

        default void onOpenFileChooserLollipop(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        }

        default void onRetry() {
        }

        default void reloadPage() {
        }
    }

    private final OpenFileChooserCallBack callBack;

    public ReWebChomeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    /** Android 4.1~4.4 的 WebView 调用的隐藏方法 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        callBack.openFileChooser(uploadMsg, acceptType);
        callBack.onOpenFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callBack.onShowFileChooser(filePathCallback, fileChooserParams);
        callBack.onOpenFileChooserLollipop(filePathCallback, fileChooserParams);
        return true;
    }
}
