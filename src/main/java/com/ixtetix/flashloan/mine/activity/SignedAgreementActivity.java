/*
 * Shows one loan agreement in a WebView and lets the user sign it and withdraw through a second
 * request. initContent calls loadAgreement, which needs uid and agreementId from initData and the
 * views from initViews, so those must run first. Both network methods build the same kind of
 * signed URL from the current time in seconds, the sign key, the device id and the uid. They then
 * POST the uid and agreement id through Volley. The agreement body comes back AES-encrypted and is
 * decrypted with that same sign key before it is rendered. A successful sign-and-withdraw returns
 * RESULT_OK to the calling screen and closes this one.
 */
package com.ixtetix.flashloan.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedAgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleView;
    private Context context = this;
    private Button withdrawButton;
    private WebView contentWeb;
    private String tag = SignedAgreementActivity.class.getSimpleName();
    /**
     * Read from the launching intent and sent both in the URL's auth_uid and as the "uid" body
     * parameter.
     */
    private String uid;
    /**
     * Falls back to 0 when the launching intent carries no "id" extra.
     */
    private int agreementId;

    @Override
    public void initData() {
        super.initData();
        uid = getIntent().getStringExtra("uid");
        agreementId = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signed_agreement;
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentWeb = (WebView) findViewById(R.id.content_wv);
        withdrawButton = (Button) findViewById(R.id.signed_withdraw_btn);
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    /**
     * Depends on uid, agreementId and contentWeb already being set, because loadAgreement reads
     * all three.
     */
    @Override
    public void initContent() {
        titleView.setText("签约协议");
        loadAgreement();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back_iv:
                finish();
                break;
            case R.id.signed_withdraw_btn:
                submitWithdraw();
                break;
        }
    }

    /**
     * Sends the sign-and-withdraw request for the agreement on screen. Any failure from Volley
     * only shows a toast-style message, and the screen stays open.
     */
    private void submitWithdraw() {
        // The timestamp is in whole seconds, so 12,345,678 ms becomes 12345. The same value goes
        // into the token and into auth_tms, so they match.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getSignKey(context);
        String userId = uid;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
        String keyT = currentTimestamp + key;
        String auth_token = "";
        try {
            // the auth token is the middle 16 hex chars of MD5(timestamp + key)
            auth_token = MD5Util.md5(keyT).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The token is appended directly after the base URL, followed by the timestamp, device id
        // and uid as further query parameters. If hashing failed above, the token part is left
        // empty.
        String url = NetConstantParams.orderSignUrl + auth_token + "&auth_tms=" + currentTimestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;

        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("id", agreementId + "");
        PostRequest<String> request = new PostRequest<String>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        showMessage("网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String result) {
                        System.out.println(tag + "签约并提现***********" + result);
                        try {
                            final JSONObject jObj = new JSONObject(result);
                            int rs_code = jObj.optInt("rs_code");
                            String rs_msg = jObj.optString("rs_msg");
                            // Only rs_code 1000 sets RESULT_OK and finishes the activity. Any
                            // other code shows the server's rs_msg and leaves the user on the page
                            // to retry.
                            if (rs_code == 1000) {
                                showMessage(rs_msg);
                                Intent resultIntent = new Intent();
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            } else {
                                showMessage(rs_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setShouldCache(false);
        // The response is left unparsed, which is why both handlers cast it to String and parse
        // the JSON themselves.
        request.setParseJson(false);
        request.setParams(key, map);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Fetches the agreement text and renders it. The request is built the same way as in
     * submitWithdraw, but it is sent to agreementsUrl.
     */
    private void loadAgreement() {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getSignKey(context);
        String userId = uid;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
        String keyT = currentTimestamp + key;
        String auth_token = "";
        try {
            auth_token = MD5Util.md5(keyT).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = NetConstantParams.agreementsUrl + auth_token + "&auth_tms=" + currentTimestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;

        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("id", agreementId + "");
        PostRequest<String> request = new PostRequest<String>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onError(VolleyError volleyError) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String result) {
                        System.out.println(tag + "协议内容***********" + result);
                        try {
                            final JSONObject jObj = new JSONObject(result);
                            int rs_code = jObj.optInt("rs_code");
                            String rs_msg = jObj.optString("rs_msg");
                            String details = jObj.optString("details");
                            // Both checks are needed. A code of 1000 with an empty "details" falls
                            // to the else branch and shows rs_msg instead of rendering anything.
                            if (rs_code == 1000 && !"".equals(details)) {
                                try {
                                    // "details" is decrypted with the same sign key that went into
                                    // the token. The plaintext is itself JSON, and its
                                    // "r_agreements" field holds the HTML. Any decryption or parse
                                    // failure is caught here, and the WebView stays blank.
                                    String strJson = AESUtil.getInstance().decrypt(key, details);
                                    Log.e("*********", strJson);
                                    String agreements = new JSONObject(strJson).optString("r_agreements");
                                    contentWeb.getSettings().setJavaScriptEnabled(true);
                                    // The HTML is loaded as inline data with an empty base URL.
                                    // JavaScript is switched on just before this, so scripts in
                                    // the returned agreement can run.
                                    contentWeb.loadDataWithBaseURL("", agreements, "text/html", "UTF-8", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showMessage(rs_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setShouldCache(false);
        request.setParseJson(false);
        request.setParams(key, map);
        VolleyManager.addRequest(request, null);
    }
}
