/*
 * Lets a user set an account password by proving ownership of a mobile number with an SMS code.
 * The phone field is filled from stored preferences, the launching intent or the login screen's
 * phone field. Tapping the code button starts CodeTimerService, whose ticks come back through
 * timerHandler, and posts the code request. The countdown state lives in static fields shared with
 * LoginActivity, so the 60-second-style timer carries over between the two screens. Confirm posts
 * the phone, code and password in a signed, encrypted request; on success the decrypted user data
 * is stored in preferences and the activity finishes with RESULT_OK.
 */
package com.ixtetix.flashloan.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.CodeTimer;
import com.ixtetix.flashloan.utils.CodeTimerService;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view is bound to this activity in bindListeners, so all taps go through the id
 * switch in onClick.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "SetPasswordActivity";

    private TextView titleTv;
    private ImageView backIv;
    private EditText phoneEt;
    private EditText verifyCodeEt;
    private EditText passwordEt;
    private TextView agreementTv;

    private TextView resendTv;
    /**
     * Static so onResume can copy LoginActivity's countdown label into it and the timer handler
     * can update it while the service runs.
     */
    public static TextView codeTextView;

    private LinearLayout getCodeLayout;
    private Button confirmBtn;
    private ImageView cancelIv;

    /**
     * Filled from userdata.matching_xd after a successful set-password response and written to
     * preferences under the same key.
     */
    private int matchingXd = -1;
    private int fromSource = -1;
    private CheckBox agreeCb;
    private Context mContext;

    private int mode = 1;
    /**
     * Static and recreated on every onResume; the timer handler and requestRegister stop the
     * service through this same instance.
     */
    public static Intent timerIntent;
    private String savedPhone;
    private String intentTel;
    private int uid;

    /**
     * Seconds left as text, as delivered by the timer service; an empty string means this screen
     * has no countdown value of its own.
     */
    public static String remainingSeconds = "";
    /**
     * Set true on each tick and false when the timer finishes; onResume uses it, together with
     * LoginActivity.codeCounting, to decide whether to restart the countdown.
     */
    public static boolean isCounting = false;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        mContext = this;
        fromSource = getIntent().getIntExtra("from", -1);
        intentTel = getIntent().getStringExtra("tel");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initViews() {
        // Plain view lookups; titleTv is set to "Set password" straight after.
        backIv = (ImageView) findViewById(R.id.title_back_iv);

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("设置密码");

        phoneEt = (EditText) findViewById(R.id.phone_number_et);
        verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
        passwordEt = (EditText) findViewById(R.id.password_et);

        getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
        codeTextView = (TextView) findViewById(R.id.tv_get_code);
        resendTv = (TextView) findViewById(R.id.tv_show_text);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        cancelIv = (ImageView) findViewById(R.id.mobile_cancel_iv);
        agreeCb = (CheckBox) findViewById(R.id.login_cb);
        agreementTv = (TextView) findViewById(R.id.tv_agreement);

        // Underlines the agreement label so it reads as a link; its taps open the agreement page
        // in onClick.
        agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementTv.getPaint().setAntiAlias(true);
        // Keeps only the text before the first hyphen of the app name, e.g. "Loan-debug" gives
        // "Loan", while a name without a hyphen is used whole, then appends "user registration
        // agreement".
        String appName = getResources().getString(R.string.app_name).split("-")[0];
        agreementTv.setText(appName + "用户注册协议");
    }

    @Override
    public void bindListeners() {
        backIv.setOnClickListener(this);
        getCodeLayout.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        agreeCb.setOnClickListener(this);
        agreementTv.setOnClickListener(this);

        phoneEt.addTextChangedListener(phoneWatcher);
        verifyCodeEt.addTextChangedListener(codeWatcher);
        passwordEt.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void loadSavedPhone() {
        savedPhone = SPUtil.getString(mContext, "tel", "", 2);
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEt.setText(savedPhone);
            phoneEt.setFocusable(false);
            cancelIv.setVisibility(View.GONE);
        } else {
            phoneEt.setText(intentTel);
            phoneEt.setFocusable(true);
        }
    }

    /**
     * Only shows the clear icon; it is hidden again by the clear button, by a stored phone, or by
     * nothing else here.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                cancelIv.setVisibility(View.VISIBLE);
            }
            // Matches a complete form: 11-character phone, 4-character code and an 8 to 12
            // character password, the same code length that onClick's confirm check requires.
            if (s.length() == 11 && (verifyCodeEt.getText().toString().trim().length()) == 4
                    && (passwordEt.getText().toString().trim().length()) >= 8
                    && (passwordEt.getText().toString().trim().length())<=12)  {
                cancelIv.setVisibility(View.VISIBLE);
            }
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 4 && (!TextUtils.isEmpty(phoneEt.getText().toString().trim())
                    && (!TextUtils.isEmpty(passwordEt.getText().toString().trim())))) {

            }
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 12 && s.length() >= 8 && (!TextUtils.isEmpty(phoneEt.getText().toString().trim())
                    && (verifyCodeEt.getText().toString().trim().length()) == 4)) {

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        savedPhone = SPUtil.getString(mContext, "tel", "", 2);
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEt.setText(savedPhone);
            phoneEt.setFocusable(false);
            cancelIv.setVisibility(View.GONE);
        } else if (LoginActivity.phoneEdit != null && !TextUtils.isEmpty(LoginActivity.phoneEdit.getText().toString())) {
            phoneEt.setText(LoginActivity.phoneEdit.getText().toString());
        } else {
            phoneEt.setText(intentTel);
            phoneEt.setFocusable(true);
        }
        // Runs after all the branches above, so a uid of "0" empties the field whatever was just
        // put in it.
        if (NetConstantParams.getUid(SetPasswordActivity.this).equals("0")) {
            phoneEt.setText("");
        }

        // The handler must be registered before any startService below, otherwise ticks from the
        // restarted service would not reach this screen.
        CodeTimerService.setHandler(timerHandler);

        timerIntent = new Intent(SetPasswordActivity.this, CodeTimerService.class);

        // Copies the login screen's current button label first; the countdown branch below
        // overwrites it when a timer is running.
        if (LoginActivity.codeTextView != null) {
            codeTextView.setText(LoginActivity.codeTextView.getText().toString());
        }
        // resume a countdown that is still running here or on the login screen
        if (LoginActivity.codeCounting == true || isCounting == true) {
            // The running service is stopped and restarted with the remaining seconds as its
            // "second" extra, so it resumes from where it was rather than from the full duration.
            stopService(timerIntent);
            if (!LoginActivity.remainingSeconds.equals("")) {
                getCodeLayout.setEnabled(false);
                // This screen's own value is preferred when present; e.g.
                // LoginActivity.remainingSeconds "45" with ours empty shows "45秒" and restarts
                // from 45, while ours at "30" restarts from 30.
                if (remainingSeconds.equals("")) {
                    codeTextView.setText(LoginActivity.remainingSeconds + "秒");
                    timerIntent.putExtra("second", LoginActivity.remainingSeconds);
                } else {
                    codeTextView.setText(remainingSeconds + "秒");
                    timerIntent.putExtra("second", remainingSeconds);
                }
                codeTextView.setTextColor(Color.parseColor("#FF892F"));
                resendTv.setVisibility(View.VISIBLE);
                resendTv.setText("后重发");
                resendTv.setTextColor(getResources().getColor(R.color.text_deep));
                startService(timerIntent);
            } else {
                // Reached when only this screen's flag is set; the restart uses this screen's
                // remaining seconds.
                getCodeLayout.setEnabled(false);
                codeTextView.setText(remainingSeconds + "秒");
                codeTextView.setTextColor(Color.parseColor("#FF892F"));
                resendTv.setVisibility(View.VISIBLE);
                resendTv.setText("后重发");
                resendTv.setTextColor(getResources().getColor(R.color.text_deep));
                timerIntent.putExtra("second", remainingSeconds);
                startService(timerIntent);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // Each tick keeps the button disabled and records the seconds so onResume can
                // restart the service from this value after the screen is left and reopened.
                getCodeLayout.setEnabled(false);
                codeTextView.setText(msg.obj.toString() + "秒");
                remainingSeconds = msg.obj.toString();
                isCounting = true;
                codeTextView.setTextColor(Color.parseColor("#FF892F"));
                resendTv.setText("后重发");
                resendTv.setTextColor(getResources().getColor(R.color.text_deep));
            } else if (msg.what == CodeTimer.FINISH_WHAT) {
                // On finish, both this screen's and LoginActivity's statics are cleared so neither
                // screen restarts a countdown on its next resume, and the login screen's label is
                // reset too when its view exists.
                getCodeLayout.setEnabled(true);
                codeTextView.setTextColor(getResources().getColor(R.color.pure_white));
                remainingSeconds = "";
                LoginActivity.remainingSeconds = "";
                isCounting = false;
                LoginActivity.codeCounting = false;
                codeTextView.setText(msg.obj.toString());

                if (LoginActivity.codeTextView != null) {
                    LoginActivity.codeTextView.setText(msg.obj.toString());
                }
                resendTv.setVisibility(View.GONE);
                // Stops the service through the same intent instance that started it.
                stopService(timerIntent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                StatisticsUtil.onEvent("setting_password_back", "");
                TCAgent.onEvent(mContext, "我的页设置密码", "返回");
                // Reports a cancel result to the caller, matching the hardware back key in
                // onKeyDown.
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                break;

            case R.id.tv_agreement:
                TCAgent.onEvent(mContext, "我的页设置密码", "用户协议");
                // Opens the agreement in the shared web view screen with an empty title and the
                // agreement URL from NetConstantParams.
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", NetConstantParams.sdzcUrl);
                startActivity(intent);
                break;

            case R.id.ll_get_verify_code_btn:
                TCAgent.onEvent(mContext, "我的页设置密码", "获取验证码");
                StatisticsUtil.onEvent("get_code", "");
                System.out.println("是否格式正确：" + CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())
                        + ":" + phoneEt.getText().toString().trim());

                // The countdown service is started with the full CodeTimer.TOTAL_SECONDS before
                // the code request is sent, so the button locks at once even if the request later
                // fails.
                if (CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())) {
                    timerIntent.putExtra("second", "" + CodeTimer.TOTAL_SECONDS + "");

                    startService(timerIntent);
                    requestVerifyCode();
                } else {
                    Toast.makeText(mContext, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.confirm_btn:
                TCAgent.onEvent(mContext, "我的页设置密码", "完成");
                StatisticsUtil.onEvent("click_finish", "");
                // Checks run in order: phone format, a 4-character code, network, then the
                // agreement checkbox; only when all pass is requestRegister called, and each
                // failure shows its own message.
                if (!CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                } else if ((verifyCodeEt.getText().toString().trim().length()) != 4) {
                    Toast.makeText(mContext, "请输入正确格式的验证码！", Toast.LENGTH_LONG).show();
                } else if (CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())
                        && (verifyCodeEt.getText().toString().trim().length()) == 4) {

                    if (NetWorkUtils.isNetworkConnected()) {
                        if (agreeCb.isChecked()) {
                            requestRegister();

                        } else {
                            showToast("请阅读并同意闪贷用户协议");
                        }
                    } else {
                        showToast(getResources().getString(R.string.check_network));
                    }
                }
                break;
            case R.id.mobile_cancel_iv:
                // Clearing the number also hides the clear icon until phoneWatcher sees new text.
                phoneEt.setText("");
                cancelIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void requestRegister() {
        // Seconds since the epoch; e.g. 1234567890123 ms becomes 1234567890, which is concatenated
        // with the sign key and also sent as auth_tms so the server can rebuild the same string.
        long timestamp = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(mContext);
        String encode = timestamp + signKey;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(mContext);
        // signature: middle 16 chars of MD5(timestamp + key)
        String md5 = "";
        try {
            // Takes characters 8 to 23 of the 32-character hex MD5 digest, giving a 16-character
            // signature; if either exception is thrown, the empty default is appended to the URL
            // instead.
            md5 = MD5Util.getMD5(encode).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.setPasswordUrl + md5 + "&auth_tms=" + timestamp + "&auth_did=" + deviceId;
        // These fields are not sent as plain form data but encrypted with signKey by
        // addEncryptedData before the request is queued.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phoneEt.getText().toString().trim());
        params.put("checksms", verifyCodeEt.getText().toString().trim());
        params.put("passwd", passwordEt.getText().toString().trim());
        // The channel value is read from the app's manifest meta-data and sent as sd_ref.
        params.put("sd_ref", PhoneUtil.getAppMetaData(mContext, "UMENG_CHANNEL"));
        OnVolleyResponseListener listener = new OnVolleyResponseListener<String>() {

            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.d(logTag, error.toString());
            }

            private void handleResponse(String response) {
                // The loading dialog opened just before the request is dismissed first, on success
                // and, in onError, on failure alike.
                LoadingDialog.dismiss();
                System.out.println(logTag + "----" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int rsCode = json.optInt("rs_code");
                    String rsMsg = json.optString("rs_msg");
                    String details = json.optString("details");
                    // Only rs_code 1000 counts as success; any other code just shows rs_msg and
                    // leaves the screen open.
                    if (rsCode == 1000) {
                        if (!details.equals("")) {
                            // details is decrypted with the same signKey that encrypted the
                            // request, then parsed into the userinfo, userdata and share objects.
                            String jsonStr = AESUtil.getInstance().decrypt(signKey, details);
                            System.out.println(logTag + "---login success");
                            JSONObject json2 = new JSONObject(jsonStr);
                            JSONObject userinfo = json2.optJSONObject("userinfo");
                            JSONObject userdata = json2.optJSONObject("userdata");
                            JSONObject share = json2.optJSONObject("share");

                            uid = userdata.optInt("uid");
                            matchingXd = userdata.optInt("matching_xd");
                            // The full userinfo JSON is stored as "User" only when it carries a
                            // nonzero uid.
                            if (userinfo.optInt("uid") != 0) {
                                String strJson = new Gson().toJson(userinfo);
                                SPUtil.putString(mContext, "User", strJson, 2);
                            }
                            Gson gson = new Gson();
                            SPUtil.putString(mContext, "sharebean", gson.toJson(share), 3);
                            SPUtil.putInt(mContext, "loan_cnt", userdata.optInt("loan_cnt"), 2);
                            SPUtil.putInt(mContext, "uid", userdata.optInt("uid"), 2);
                            // The stored "tel" is what loadSavedPhone and onResume read later, so
                            // after this the phone field opens locked to this number.
                            SPUtil.putString(mContext, "tel", userdata.optString("tel"), 2);
                            SPUtil.putInt(mContext, "is_passwd", userdata.optInt("is_passwd"), 2);
                            SPUtil.putInt(mContext, "matching_xd", matchingXd, 2);
                            Log.e("userdata.optInt=", userdata.optInt("uid") + "");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        // Stops the countdown service on any 1000 response, including one whose
                        // details are empty and which therefore does not finish the activity.
                        stopService(timerIntent);
                    } else {
                        showToast(rsMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        PostRequest<String> request = new PostRequest<String>(url, String.class, listener);
        // The listener expects the raw body string, since handleResponse parses it itself.
        request.setParseJson(false);
        request.addEncryptedData(signKey, params);
        // The dialog is shown before queuing so the listener's dismiss always has something to
        // close.
        LoadingDialog.show(mContext, false);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports RESULT_CANCELED and logs the same event as the title back arrow;
        // false is returned for every key, so the event is never marked handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            StatisticsUtil.onEvent("setting_password_back", "");
            finish();
        }
        return false;
    }

    private void requestVerifyCode() {
        long timestamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getSignKey(mContext);
        String encode = timestamp + key;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(mContext);
        String md5 = "";
        try {
            // Same signing scheme as requestRegister: middle 16 hex characters of MD5(timestamp +
            // key).
            md5 = MD5Util.getMD5(encode).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = md5;
        String url = NetConstantParams.getVerifyCodeUrl + sign + "&auth_tms=" + timestamp + "&auth_did=" + deviceId;
        Map<String, Object> params = new HashMap<String, Object>();
        int versionCode = 0;
        try {
            // Falls back to a version code of 0 if the package lookup fails.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("app_v", "" + versionCode);
        params.put("mobile", phoneEt.getText().toString().trim());
        // telid and uid are always sent as the fixed strings "3" and "0" from this screen.
        params.put("telid", "3");
        params.put("uid", "0");
        OnVolleyResponseListener listener = new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getVerifyCodePost ", error.toString());
                // A network error shows a "no network found" message, but the countdown started in
                // onClick keeps running.
                showToast("很抱歉，没有找到网络！");
            }

            private void handleResponse(String response) {
                LoadingDialog.dismiss();
                System.out.println("getVerifyCodePost==========" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int rsCode = json.optInt("rs_code");
                    json.optString("rs_msg");

                    // Both outcomes keep the button disabled and show the "resend after" label,
                    // leaving re-enabling to the timer's finish message; only rs_code 1000 also
                    // shows the "Sent!" toast.
                    if (rsCode == 1000) {
                        Toast.makeText(mContext, "已发送！", Toast.LENGTH_LONG).show();
                        getCodeLayout.setEnabled(false);
                        resendTv.setVisibility(View.VISIBLE);
                    } else {
                        getCodeLayout.setEnabled(false);
                        resendTv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        PostRequest<String> request = new PostRequest<String>(url, String.class, listener);
        request.setParseJson(false);
        // The request body is encrypted with the same key that was used to build the signature.
        request.addEncryptedData(key, params);
        LoadingDialog.show(mContext, false);
        VolleyManager.addRequest(request, null);
    }
}
