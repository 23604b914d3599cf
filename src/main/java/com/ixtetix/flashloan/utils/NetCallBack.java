package com.ixtetix.flashloan.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * RequestClient 的回调: 把返回体按字符串交给 onMySuccess, 失败交给 onMyFailure。
 */
public abstract class NetCallBack extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onMySuccess(responseBody == null ? "" : new String(responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onMyFailure(error);
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyFailure(Throwable error);
}
