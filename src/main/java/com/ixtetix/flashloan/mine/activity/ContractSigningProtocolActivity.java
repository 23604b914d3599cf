/*
 * Shows a signing agreement and lets the user sign it to complete a withdrawal. Both steps go
 * through requestAgreement with a signed POST carrying the uid and the protocol id taken from the
 * intent. Mode 0 runs from initData: the encrypted "details" are decrypted with the sign key, and
 * the "r_agreements" HTML is rendered in the WebView. Any other mode runs from the sign button,
 * and only while the agreement checkbox is ticked. On rs_code 1000 that mode shows a success toast
 * and finishes with RESULT_OK.
 */
package com.ixtetix.flashloan.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractSigningProtocolActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backView;

    private String tag = "ContractSigningProtocolActivity";

    private WebView webView;
    private CheckBox agreementCheck;
    private Button signButton;

    /**
     * Stored as a string form of the int "id" extra, so a missing extra is sent as "0".
     */
    private String protocolId;
    private Context context;

    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activty_contrat_signing_protocol;
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("签约协议");

        backView = (ImageView) findViewById(R.id.title_back_iv);

        webView = (WebView) findViewById(R.id.web_view);
        signButton = (Button) findViewById(R.id.sign_protocol_and_withdraw_btn);
        agreementCheck = (CheckBox) findViewById(R.id.read_and_agreement_cb);
    }

    @Override
    public void bindListener() {
        backView.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // context must be set here before requestAgreement runs, since every helper call in the
        // request reads it.
        context = ContractSigningProtocolActivity.this;
        protocolId = getIntent().getIntExtra("id", 0) + "";
        requestAgreement(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.sign_protocol_and_withdraw_btn:
                // Signing is blocked until the checkbox is ticked; otherwise a toast asks the user
                // to read and accept the agreement.
                if (agreementCheck.isChecked()) {
                    requestAgreement(1);
                } else {
                    showToast("请阅读协议并同意协议内容！");
                }
                break;
        }
    }

    /**
     * signature 0 loads the agreement text;
     * any other value signs the agreement and withdraws
     */
    private void requestAgreement(final int signature) {
        progressDialog = new ProgressDialog(context);
        // The request is authenticated by seconds since the epoch concatenated with the sign key,
        // hashed, and the same timestamp is sent as auth_tms.
        long tms = System.currentTimeMillis() / 1000;
        String auth_user = NetConstantParams.getUid(context);
        String signKey = NetConstantParams.getSignKey(context);
        String sign_string = tms + signKey;

        String auth_device = NetConstantParams.getDeviceId(context);
        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(sign_string);
            // Keeps 16 characters, indexes 8 to 23, of the digest; on a hashing exception the
            // empty sign is sent as is.
            auth_sign = auth_sign.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String path = "";
        // Both URLs take the same query suffix; only the base endpoint differs between loading and
        // signing.
        if (signature == 0) {
            path = NetConstantParams.AGREEMENT_URL
                    + auth_sign
                    + "&auth_tms=" + tms
                    + "&auth_did=" + auth_device
                    + "&auth_uid=" + auth_user;
        } else {
            path = NetConstantParams.SIGN_AGREEMENT_URL
                    + auth_sign
                    + "&auth_tms=" + tms
                    + "&auth_did=" + auth_device
                    + "&auth_uid=" + auth_user;
        }
        Log.e("------", path);

        // The same uid and protocol id go to both endpoints, so the server ties the signature to
        // the agreement text that was shown.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", auth_user);
        params.put("id", protocolId);
        Log.i("------", protocolId + "");
        PostRequest<String> request = new PostRequest<>(path, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The loading dialog is dismissed on every outcome so the screen does not stay
                // blocked after a network failure.
                LoadingDialog.dismiss();
                Log.d(tag, volleyError.toString());
                showToast("网络异常，请稍后重试");
            }

            public void parseResponse(String response) {
                LoadingDialog.dismiss();
                System.out.println(tag + "----" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("rs_code");
                    String msg = json.optString("rs_msg");
                    String jsonStr = json.optString("details");
                    // Both modes use 1000 as the success code; any other code shows rs_msg and
                    // leaves the screen as it is.
                    if (code == 1000) {
                        if (signature == 0) {
                            // An empty "details" field on a load leaves the WebView blank instead
                            // of trying to decrypt nothing.
                            if (!jsonStr.equals("")) {
                                // The details are decrypted with the same signKey that encrypted
                                // the request body and built the URL sign.
                                jsonStr = AESUtil.getInstance().decrypt(signKey, jsonStr);
                                String agreementStr = new JSONObject(jsonStr).optString("r_agreements");
                                webView.getSettings().setJavaScriptEnabled(true);
                                // JavaScript is enabled before the HTML loads. Passing the text as
                                // data with an empty base URL renders the agreement without a
                                // network fetch.
                                webView.loadDataWithBaseURL("", agreementStr, "text/html", "UTF-8", "");
                                System.out.println(tag + "---signed withdraw success jsonStr ----" + jsonStr);
                            }
                        } else {
                            showToast("恭喜你提现成功！");
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(signKey, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

}
