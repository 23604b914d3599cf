/*
 * Base Volley request that logs its URL, sends an optional PHPSESSID header, and turns the
 * response body into T, either through Gson or as the raw string, before handing the result or the
 * error to a single OnVolleyResponseListener. Before parsing, parseNetworkResponse reads the
 * body's rs_code. When it is 9022, the method wipes the app's user preferences, leaves a showTips
 * flag, and queues an encrypted POST to NetConstantParams.synchroUserUrl; a successful reply to
 * that POST clears MainActivity.cachedUser. Subclasses fix the HTTP method, and PostRequest
 * supplies the encrypted body that this POST uses.
 */
package com.ixtetix.flashloan.utils.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类，用于各GET,POST等
 **/
public class BaseRequest<T> extends Request<T> {

    /**
     * Target type for Gson parsing. When it is String.class, the raw body is delivered whatever
     * parseJson says.
     */
    protected Class<T> responseClass;

    /**
     * Receives both outcomes. deliverResponse calls onSuccess and deliverError calls onError,
     * because the base class is built with a null error listener.
     */
    protected OnVolleyResponseListener<T> listener;

    protected Gson gson;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    public BaseRequest(int method, String url, Class<T> responseClass, OnVolleyResponseListener<T> listener) {
        super(method, url, null);
        Log.d("Request", "url: " + url);

        // gson has no initializer, so every request builds its own Gson here.
        if (gson == null)
            gson = new Gson();

        this.responseClass = responseClass;
        this.listener = listener;
    }

    /**
     * When false, parseNetworkResponse skips Gson and casts the body string to T, so a caller that
     * clears it must use String as T.
     */
    protected boolean parseJson = true;


    public void setParseJson(boolean parseJson) {
        this.parseJson = parseJson;
    }

    /**
     * Read only by getHeaders. While it is null, no session header is sent and the header map is
     * empty.
     */
    String sessionId;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = new HashMap<String, String>();

        if (sessionId != null)
            headerMap.put("PHPSESSID", sessionId);

        return headerMap;
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The superclass call reaches no listener because the constructor passed null, so onError
        // is the caller's only error path.
        super.deliverError(error);
        listener.onError(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> ret;

        try {
            // Decodes the body with the charset named in the Content-Type header. Volley falls
            // back to ISO-8859-1 when the header names none.
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));


            try {

                // This pre-parse only inspects rs_code. A body that is not a JSON object throws
                // JSONException, which is printed and ignored, so the normal parse below still
                // runs.
                JSONObject object = new JSONObject(str);

                // optInt yields 0 when the key is missing or not numeric, so such bodies never
                // trigger the reset.
                int rsCode = object.optInt("rs_code");

                if (rsCode==9022) {//如果是 9022

                    // Picks the preferences file by the running package name. An unknown package
                    // uses the same file as the first case.
                    switch (MyApplication.getAppContext().getPackageName()) {
                        //更据不同渠道用不同的文件缓存值
                        case "com.ixtetix.flashloan":
                            preferences= MyApplication.getAppContext().getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                            break;

                        case "com.ixtetix.flashloanpre":
                            preferences= MyApplication.getAppContext().getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                            break;

                        case "com.ixtetix.flashloanhdk":
                            preferences= MyApplication.getAppContext().getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                            break;

                        case "com.ixtetix.flashloanljq":
                            preferences= MyApplication.getAppContext().getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                            break;
                        default:
                            preferences=MyApplication.getAppContext().getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                            break;
                    }

                    // The clear is committed before showTips is written in a second commit, so
                    // after the reset showTips=true is the only stored entry.
                    editor=preferences.edit();
                    editor.clear();
                    editor.commit();

                    editor.putBoolean("showTips",true).commit();

                    // Runs on Volley's network thread, like this whole method. It only queues
                    // another request, and the current response is still parsed and delivered
                    // below.
                    resetUserSession();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With parseJson true and a bean class, the body goes through Gson. With responseClass
            // String.class, the raw text is delivered even when parseJson is true. Cache headers
            // go with either result.
            if (parseJson && responseClass != String.class)
                ret = Response.success(gson.fromJson(str, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            else
                ret = Response.success((T) str, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        }
        catch (JsonSyntaxException e){
            // JSON that does not fit the target class becomes a ParseError, which Volley routes to
            // deliverError.
            ret = Response.error(new ParseError(e));
        }
        return ret;
    }

    /** 用于被踢重新注册idd**/
    private void resetUserSession() {
        String uid = NetConstantParams.getUid(MyApplication.getAppContext());
        long currentTimeMillis = System.currentTimeMillis();
        // Seconds since the epoch; for example, 12345678 ms becomes 12345. The same value is
        // signed and sent as auth_tms.
        long auth_tms = currentTimeMillis / 1000l;
        final String signKey = NetConstantParams.getSignKey(MyApplication.getAppContext());
        // The signature input is the seconds value followed by the sign key, joined as text.
        String auth_sig = auth_tms + signKey;
        String auth_did = NetConstantParams.getDeviceId(MyApplication.getAppContext());

        String auth_sig_md5 = "";
        try {
            // Keeps characters 8 to 23 of the MD5 string, which is 16 characters. If hashing
            // throws, the signature stays empty and the request is still sent.
            auth_sig_md5 = MD5Util.md5(auth_sig).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The digest is appended directly after synchroUserUrl, and the timestamp, device id and
        // uid follow as query parameters.
        String requestUrl = NetConstantParams.synchroUserUrl + auth_sig_md5 + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;

        // Body payload, which addEncryptedData sends AES-encrypted under the form field data.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("dz", 3);
        paramsMap.put("uid", uid);

        PostRequest<String> request = new PostRequest<String>(requestUrl, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onSuccess(String response) {
                System.out.println("response:" + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    final String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // details is decrypted only for rs_code 1000 with a non-empty value, and the
                    // result is only printed.
                    if (rs_code == 1000 && !TextUtils.isEmpty(details)) {
                        details = AESUtil.getInstance().decrypt(signKey, details);
                        System.out.println("details:" + details);
                    }

                    // Cleared whatever rs_code is. The line is skipped when the reply is not valid
                    // JSON, because the exception jumps past it.
                    MainActivity.cachedUser=null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
            }
        });

        // Delivers the reply as a raw string, so onSuccess above does its own JSON handling.
        request.setParseJson(false);

        request.addEncryptedData(signKey, paramsMap);

        // No tag is set, so this request cannot be cancelled by tag. Without a network it fails at
        // once through the empty onError.
        VolleyManager.addRequest(request, null);
    }

}
