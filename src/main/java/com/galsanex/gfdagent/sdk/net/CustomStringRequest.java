package com.galsanex.gfdagent.sdk.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.volley.net.RespListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 信用分网关的请求: 表单 appId, platform, [encSeq], params.
 * params 是业务参数加公共参数 (token, userId, appVersion ...) 的 JSON, 有 AES 秘钥时 AES 加密 (encSeq 为秘钥序号),
 * 否则用应用的 RSA 公钥加密. 应答 {"success":true,"data":...} 交给 successListener, 否则交给 errorListener
 */
public class CustomStringRequest extends Request<String> {

    private final RespListener listener;
    private final Map<String, String> params;

    public CustomStringRequest(int method, String url, RespListener listener, Map<String, String> params) {
        super(method, url, listener.errorListener);
        this.listener = listener;
        this.params = params == null ? new HashMap<String, String>() : params;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
    }

    @Override
    protected Map<String, String> getParams() {
        JSONObject body = new JSONObject();
        try {
            GFDAgent agent = GFDAgent.getInstance();
            if (agent.getLoginUserInfo() != null) {
                body.put("token", agent.getLoginUserInfo().getToken());
                body.put("userId", agent.getLoginUserInfo().getUserId());
            }
            body.put("appVersion", GFDAgent.getAppVersion());
            body.put("sdkVersion", GFDAgent.SDK_VERSION);
            body.put("packageName", agent.getAppContext().getPackageName());
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.put(param.getKey(), param.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> form = new HashMap<>();
        form.put("appId", GFDAgent.getAppId());
        form.put("platform", "android");
        if (GFDAgent.useAes() && !"0".equals(params.get("use_aes"))) {
            form.put("encSeq", GFDAgent.ENC_AES);
            form.put("params", GFDAgent.aesEncryptData(body.toString()));
        } else {
            form.put("params", GFDAgent.getInstance().rsaEncryptData(body.toString()));
        }
        return form;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            listener.errorListener.onError(-1, "数据解析失败", response);
            return;
        }
        if (json.optBoolean("success")) {
            listener.successListener.onSuccess(response, json.optString("msg"));
        } else {
            listener.errorListener.onError(json.optInt("errorCode", -1), json.optString("errorMsg"), response);
        }
    }
}
