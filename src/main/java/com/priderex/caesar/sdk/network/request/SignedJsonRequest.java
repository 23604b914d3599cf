package com.priderex.caesar.sdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.priderex.caesar.sdk.network.NetworkError;
import com.priderex.caesar.sdk.network.Response2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以表单提交参数, 应答为 JSON 的请求; 头里带 appId 和用 appKey 算出的签名
 */
public class SignedJsonRequest extends Request<JSONObject> {

    private final String appId;
    private final String appKey;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Response2.SuccessListener<JSONObject> listener;

    public SignedJsonRequest(String appId, String appKey, int method, String url, Map<String, String> params,
                              Map<String, String> headers, Response2.SuccessListener<JSONObject> listener,
                              final Response2.ErrorListener errorListener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(NetworkError.of(error));
            }
        });
        this.appId = appId;
        this.appKey = appKey;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> all = new HashMap<String, String>();
        if (headers != null) {
            all.putAll(headers);
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        all.put("appId", appId);
        all.put("timestamp", timestamp);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + appKey + timestamp).getBytes("UTF-8"));
            all.put("sign", String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new AuthFailureError(e.getMessage());
        }
        return all;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
