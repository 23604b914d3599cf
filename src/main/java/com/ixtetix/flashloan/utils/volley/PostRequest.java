/*
 * POST request whose body is one form field, data, holding AES-encrypted JSON built from a
 * parameter map. Callers build it, pass the sign key and map to addEncryptedData or one of its
 * aliases, and queue it through VolleyManager. Responses then flow through BaseRequest.
 */
package com.ixtetix.flashloan.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.ixtetix.flashloan.utils.AESUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Post请求
 **/
public class PostRequest<T> extends BaseRequest<T> {

    private Map<String, String> params = new HashMap<>();

    private String paramsEncoding;

    public PostRequest(String url, Class<T> responseClass, OnVolleyResponseListener<T> listener) {
        super(Method.POST, url + "", responseClass, listener);
        // Sets a 100000 ms timeout with zero retries and no backoff, so a slow call fails once
        // instead of being resent.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(100000, 0, 0.0F);
        setRetryPolicy(retryPolicy);
    }


    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected String getPostParamsEncoding() {
        return paramsEncoding;
    }

    public void addEncryptedData(String signKey, Map<String, ?> data) {

        JSONObject jsonObject = new JSONObject(data);

        String dataStr = "";

        try {
            dataStr = AESUtil.getInstance().encrypt(signKey, jsonObject.toString());
            System.out.println("加密前的数据＝" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces any earlier payload, so only the last call to this method or its aliases is
        // sent. If encryption throws, data is an empty string.
        params.put("data", dataStr);

        System.out.println("加密后的数据＝" + dataStr);

    }

    public void setParams(String signKey, Map<String, ?> data) {
        addEncryptedData(signKey, data);
    }

    public void setEncryptedParams(String signKey, Map<String, ?> data) {
        addEncryptedData(signKey, data);
    }

    public void setNeedCache(boolean needCache) {
        setShouldCache(needCache);
    }

    /** 加载框由调用方显示, 请求本身从不显示, 这里无事可做 */
    public void setShowLoading(boolean showLoading) {
    }
}
