/*
 * Runs a phone-number login screen that signs in either with an SMS verification code or with a
 * password, and hands the resulting uid back to the screen that opened it. Three text watchers
 * enable the confirm button once the inputs have plausible lengths. A click on confirm calls
 * login(), which sends a signed POST and, on success, decrypts and stores the user data before
 * finishing. Sending a code starts CodeTimerService, whose ticks arrive in timerHandler. The
 * countdown state lives in static fields shared with SetPasswordActivity, so a countdown begun on
 * either screen carries over to the other. onResume must run before sendVerifyCode because it
 * creates codeTimerIntent and registers the handler with the service.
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
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.CodeTimer;
import com.ixtetix.flashloan.utils.CodeTimerService;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CustomDialog;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view goes through the one switch in
 * onClick; a new button needs both a setOnClickListener call in bindListeners and a case there.
 */
public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the same object as context; both are used for toasts, storage and requests.
     */
    private Context activityContext = this;
    private String logTag = "LoginActivity";  // tag

    private ImageView titleBackImage;  // 返回键
    private ImageView titleRightImage;  // 返回键

    /**
     * Static so that other classes can reach the phone field without a reference to this activity.
     */
    public static EditText phoneEdit;  // 手机号码输入框
    private EditText verifyCodeEdit;  // 验证码输入框
    private EditText passwordEdit;  // 密码输入框

    private String savedPhone = "";  // 保存的手机号码

    private LinearLayout getCodeLayout;  // 获取验证码
    private CheckBox agreementCheckBox;  // 勾选协议
    private Button confirmButton;  // 登录按钮
    private View topDivider;  // 顶部分隔线
    private TextView agreementText;  // 用户协议
    /**
     * Static so that the countdown label can be read or updated from outside this instance.
     */
    public static TextView codeTextView;  // 获取验证码文字 / 倒计时
    private TextView countdownText;  // 后重发提示

    /**
     * Created anew in each onResume; sendVerifyCode and timerHandler use whatever intent the last
     * onResume built.
     */
    public static Intent codeTimerIntent;
    /**
     * Remaining countdown seconds as text, or empty when no countdown runs; onResume compares it
     * with SetPasswordActivity.remainingSeconds to resume the shorter one.
     */
    public static String remainingSeconds = "";
    /**
     * Set by each tick and cleared on finish; together with SetPasswordActivity.isCounting it
     * tells onResume whether to restart the timer service.
     */
    public static boolean codeCounting = false;

    private int userId;
    /**
     * Drives which container switchLoginMode shows, which parameters login() sends and which
     * analytics label each click records.
     */
    private int loginMode = 0;  // 登录模式 --- 0：验证码登录，1：密码登录
    /**
     * Taken from the "from" intent extra; values 0 and 1 make find-password start for a result so
     * that its uid can flow back through onActivityResult.
     */
    private int fromSource = -1;  // 来源页面，-1：没有来源

    private LinearLayout verifyCodeLayout;  // 验证码登录容器
    private LinearLayout passwordLayout;  // 密码登录容器
    private TextView findPwdText;  // 找回密码
    private TextView changeTypeText;  // 切换登录方式
    private TextView loginTitleText;  // 登录方式标题

    /**
     * Filled from the matching_xd field of the login response and stored with the other user
     * values.
     */
    private int matchingXd = -1;

    private TextView titleText;  // 标题
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    public void initViews() {

        // The shared title bar's divider and back arrow are hidden; the right-hand icon takes over
        // as the close button.
        topDivider = findViewById(R.id.view);
        topDivider.setVisibility(View.GONE);

        titleRightImage = (ImageView) findViewById(R.id.title_right_iv);
        titleRightImage.setImageResource(R.mipmap.icon_h5_x);
        titleRightImage.setVisibility(View.VISIBLE);

        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleBackImage.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("");

        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        phoneEdit.addTextChangedListener(phoneWatcher);

        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);

        passwordEdit = (EditText) findViewById(R.id.password_et);
        passwordEdit.addTextChangedListener(passwordWatcher);

        getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
        agreementCheckBox = (CheckBox) findViewById(R.id.login_cb);

        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementText.getPaint().setAntiAlias(true);//抗锯齿
        // Takes the app name up to its first hyphen and appends the agreement label, so a name
        // "A-B" shows "A用户注册协议"; a name with no hyphen is used whole.
        agreementText.setText(getResources().getString(R.string.app_name).split("-")[0] + "用户注册协议");

        confirmButton = (Button) findViewById(R.id.confirm_btn);
        codeTextView = (TextView) findViewById(R.id.tv_get_code);
        countdownText = (TextView) findViewById(R.id.tv_show_text);

        // 密码登录
        passwordLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        // 验证码登录
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
        // 找回密码
        findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
        // 切换登录方式
        changeTypeText = (TextView) findViewById(R.id.tv_change_type);
        // 登录方式
        loginTitleText = (TextView) findViewById(R.id.tv_login_title);
    }


    @Override
    public void bindListeners() {

        titleRightImage.setOnClickListener(this);
        getCodeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        findPwdText.setOnClickListener(this);
        changeTypeText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registers this instance on the application object so other code can reach the open login
        // screen.
        MyApplication.getInstance().newLoginActivity = this;
        context = this;

        fromSource = getIntent().getIntExtra("from", -1);

        // 默认验证码登录
        switchLoginMode(loginMode);

        findPwdText.getPaint().setAntiAlias(true);

    }


    /**
     * 切换登录方式
     */
    private void switchLoginMode(int loginMode) {

        // Only toggles visibility and labels; the caller is responsible for keeping loginMode in
        // step, and values other than 0 or 1 leave the screen unchanged.
        switch (loginMode) {
            case 0:  // 验证码登录
                verifyCodeLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                findPwdText.setVisibility(View.GONE);
                changeTypeText.setText("切换密码登录");
                loginTitleText.setText("验证码登录");
                break;
            case 1:  // 密码登录
                verifyCodeLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                findPwdText.setVisibility(View.VISIBLE);
                changeTypeText.setText("切换验证码登录");
                loginTitleText.setText("密码登录");
                break;
            default:
                break;
        }
    }

    /**
     * Re-checks the button each time the phone text changes, since typing the phone last must also
     * be able to enable login.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Needs exactly 11 characters plus either a 4-character code or an 8 to 12 character
            // password, whichever mode is shown; for example phone "13800000000" with code "1234"
            // enables, while a 10-digit phone disables.
            if (editable.length() == 11 && (verifyCodeEdit.getText().toString().trim().length() == 4 || (passwordEdit.getText().toString().trim().length() >= 8 && passwordEdit.getText().toString().trim().length() <= 12))) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * Enables the button only for a 4-character code with a non-empty phone; the phone length
     * itself is rechecked on confirm by CheckPhone.
     */
    TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Uses the raw length, so a code padded with spaces still counts here; login() sends
            // the trimmed text.
            if (editable.length() == 4 && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * Accepts passwords of 8 to 12 characters inclusive; 7 or 13 characters disable the button.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a non-empty phone is needed here; password mode does no phone format check
            // before login().
            if (editable.length() <= 12 && editable.length() >= 8 && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Points the timer service at this activity's handler, so ticks after returning from
        // another screen update these views.
        CodeTimerService.setHandler(timerHandler);
        // Built before the countdown checks below because every branch that restarts the timer
        // passes the seconds through this intent.
        codeTimerIntent = new Intent(this, CodeTimerService.class);
        savedPhone = SPUtil.getString(activityContext, "phone", "", 3);
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEdit.setText(savedPhone);
        }

        // Either screen may have left a countdown running; the service is stopped and restarted
        // here so that only one timer drives the shared labels.
        if (codeCounting || SetPasswordActivity.isCounting) {
            stopService(codeTimerIntent);
            getCodeLayout.setEnabled(false);
            // When both screens report seconds, the smaller value wins, e.g. 40 here and 25 on
            // SetPasswordActivity restarts the service from 25.
            if (!remainingSeconds.equals("") && !SetPasswordActivity.remainingSeconds.equals("")) {
                // Integer.parseInt needs both strings to hold whole numbers, which the tick
                // handler keeps true by storing msg.obj text.
                if (Integer.parseInt(remainingSeconds) < Integer.parseInt(SetPasswordActivity.remainingSeconds)) {
                    codeTextView.setText(remainingSeconds);
                    codeTimerIntent.putExtra("second", remainingSeconds);
                } else {
                    codeTextView.setText(SetPasswordActivity.remainingSeconds);
                    codeTimerIntent.putExtra("second", SetPasswordActivity.remainingSeconds);
                }
                codeTextView.setTextColor(Color.parseColor("#cccccc"));
                countdownText.setVisibility(View.GONE);
                countdownText.setText("后重发");
                countdownText.setTextColor(getResources().getColor(R.color.text_deep));
                startService(codeTimerIntent);
            } else {
                // Only one screen has seconds left, so the service restarts from that value alone.
                if (!remainingSeconds.equals("")) {
                    codeTimerIntent.putExtra("second", remainingSeconds);
                    codeTextView.setTextColor(Color.parseColor("#cccccc"));
                    countdownText.setVisibility(View.GONE);
                    countdownText.setText("后重发");
                    countdownText.setTextColor(getResources().getColor(R.color.text_deep));
                    startService(codeTimerIntent);
                } else {
                    if (!SetPasswordActivity.remainingSeconds.equals("")) {
                        codeTimerIntent.putExtra("second", SetPasswordActivity.remainingSeconds);
                        codeTextView.setTextColor(Color.parseColor("#cccccc"));
                        countdownText.setVisibility(View.GONE);
                        countdownText.setText("后重发");
                        countdownText.setTextColor(getResources().getColor(R.color.text_deep));
                        startService(codeTimerIntent);
                    } else {
                        // A counting flag with no seconds on either side means the countdown is
                        // over, so the button is re-enabled and both screens' labels are reset.
                        getCodeLayout.setEnabled(true);
                        codeTextView.setTextColor(Color.parseColor("#01cf99"));
                        codeTextView.setText("获取验证码");
                        // Writes to the other screen's static label, which assumes
                        // SetPasswordActivity has already set it.
                        SetPasswordActivity.codeTextView.setText("获取验证码");
                        countdownText.setVisibility(View.GONE);

                    }
                }
            }
        }
    }


    /**
     * 验证码计时器回显
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A 1001 message is a tick whose obj holds the seconds left; storing them in
            // remainingSeconds lets onResume resume the count later.
            if (msg.what == 1001) {
                getCodeLayout.setEnabled(false);
                // The tick text gets an "s" suffix, e.g. obj 30 shows "30s".
                codeTextView.setText(msg.obj.toString() + "s");
                remainingSeconds = msg.obj.toString();
                codeCounting = true;
                codeTextView.setTextColor(Color.parseColor("#cccccc"));
                countdownText.setVisibility(View.GONE);
                countdownText.setText("后重发");
                countdownText.setTextColor(getResources().getColor(R.color.text_deep));
            } else if (msg.what == CodeTimer.FINISH_WHAT) {
                codeTextView.setTextColor(Color.parseColor("#01cf99"));
                remainingSeconds = "";
                SetPasswordActivity.remainingSeconds = "";
                codeCounting = false;
                SetPasswordActivity.isCounting = false;
                codeTextView.setText(msg.obj.toString());
                countdownText.setVisibility(View.GONE);
                getCodeLayout.setEnabled(true);
                // Stopping the service here ends the count so no later tick disables the button
                // again.
                stopService(codeTimerIntent);
            }
        }

    };

    @Override
    public void onClick(View view) {

        // Each branch first records an analytics event whose label carries the current mode, then
        // performs the action.
        switch (view.getId()) {
            case R.id.tv_agreement:  // 用户注册协议
                // The agreement page opens in the shared web view screen with an empty title and
                // the sdzcUrl address.
                if (loginMode == 0) {
                    TCAgent.onEvent(context, "登录页", "用户协议验");
                } else {
                    TCAgent.onEvent(context, "登录页", "用户协议密");
                }
                Intent intent = new Intent(NewLoginActivity.this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", NetConstantParams.sdzcUrl);
                startActivity(intent);
                break;
            // The right-hand title icon closes the screen without setting a result.
            case R.id.title_right_iv:  // 返回
                TCAgent.onEvent(context, "登录页", "返回");
                finish();
                break;
            case R.id.tab1_rl:  // 验证码登录
                TCAgent.onEvent(context, "登录页", "验证码登录");
                switchLoginMode(0);
                loginMode = 0;
                break;
            case R.id.tab2_rl:  // 密码登录
                TCAgent.onEvent(context, "登录页", "密码登录");
                loginMode = 1;
                switchLoginMode(loginMode);
                break;
            case R.id.mobile_cancel_iv:  // 清除手机号
                if (loginMode == 0) {
                    TCAgent.onEvent(context, "登录页", "清除手机验");
                } else {
                    TCAgent.onEvent(context, "登录页", "清除手机密");
                }
                phoneEdit.setText("");
                passwordEdit.setText("");
                break;
            // Passes the typed phone and the source value on, so the find-password screen can
            // prefill and report back.
            case R.id.tv_find_pwd:  // 找回密码
                TCAgent.onEvent(context, "登录页", "找回密码");
                Intent findPwdIntent = new Intent(NewLoginActivity.this, SetPasswordActivity.class);
                findPwdIntent.putExtra("from", fromSource);
                findPwdIntent.putExtra("tel", phoneEdit.getText().toString());
                // For sources 0 and 1 the request code 2 lets onActivityResult read the uid that
                // the find-password screen returns.
                if (fromSource == 0 || fromSource == 1) {
                    startActivityForResult(findPwdIntent, 2);
                } else {
                    startActivity(findPwdIntent);
                }
                break;
            case R.id.ll_get_verify_code_btn:  // 获取验证码
                TCAgent.onEvent(context, "登录页", "获取验证码");
                System.out.println("LoginActivity是否格式正确：" + CheckPhone.isMobileNumber(phoneEdit.getText().toString().trim()) + ":" + phoneEdit.getText().toString().trim());
                // The phone is validated and stored under "phone" before the request, so onResume
                // can prefill it on the next visit even if the request fails.
                if (CheckPhone.isMobileNumber(phoneEdit.getText().toString().trim())) {
                    SPUtil.put(activityContext, "phone", phoneEdit.getText().toString().trim(), 3);
                    sendVerifyCode();
                } else {
                    Toast.makeText(activityContext, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.confirm_btn:  // 确定登录
                if (loginMode == 0) {
                    TCAgent.onEvent(context, "登录页", "确认登录验");
                    // Code mode repeats the format checks here because the text watchers only look
                    // at lengths.
                    if (CheckPhone.isMobileNumber(phoneEdit.getText().toString().trim()) && verifyCodeEdit.getText().toString().trim().length() == 4) {
                        if (NetWorkUtils.isNetworkConnected()) {
                            if (agreementCheckBox.isChecked()) {
                                login();
                            } else {
                                showToast(getResources().getString(R.string.agreement));
                            }
                        } else {
                            showToast(getResources().getString(R.string.check_network));
                        }
                    } else {
                        showToast("请输入正确格式的手机号和验证码！");
                    }
                } else if (loginMode == 1) {
                    TCAgent.onEvent(context, "登录页", "确认登录密");
                    // Password mode checks only the network and the agreement box; the password
                    // length rule comes from the button state.
                    if (NetWorkUtils.isNetworkConnected()) {
                        if (agreementCheckBox.isChecked()) {
                            login();
                        } else {
                            showToast(getResources().getString(R.string.agreement));
                        }
                    } else {
                        showToast(getResources().getString(R.string.check_network));
                    }
                }
                break;
            case R.id.tv_change_type:  // 切换登录方式
                // Toggles between the two modes, so any value other than 0 becomes 0.
                if (loginMode == 0) {
                    loginMode = 1;
                } else {
                    loginMode = 0;
                }
                switchLoginMode(loginMode);
                break;
            default:
                break;
        }
    }

    private void login() {
        // 用户登录
        long timestamp = System.currentTimeMillis() / 1000;
        // Reading the secret key once matters: the same key signs the URL, encrypts the parameters
        // and decrypts the response details.
        String secret_key = NetConstantParams.getSecretKey(activityContext);
        String Secret = timestamp + secret_key;
        String appKey = NetConstantParams.getDeviceId(activityContext);
        String signature = "";
        try {
            // The signature is the 16 characters from index 8 up to 24 of the MD5 text of
            // timestamp plus key; if hashing throws, an empty signature is sent.
            signature = MD5Util.md5(Secret).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The timestamp in seconds and the device id travel with the signature so the server can
        // recompute it.
        String url = NetConstantParams.signinUrl + signature + "&auth_tms=" + timestamp + "&auth_did=" + appKey;
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("sd_ref", PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
        Log.e("sd_ref", PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
        Log.e("mobile", phoneEdit.getText().toString().trim());
        // Code mode sends checksms, password mode sends passwd with is_note_code set to "1"; the
        // mobile and sd_ref values go in both.
        if (loginMode == 0) {
            params.put("checksms", verifyCodeEdit.getText().toString().trim());
        } else if (loginMode == 1) {
            params.put("passwd", passwordEdit.getText().toString().trim());
            params.put("is_note_code", "1");
        }

        // The response callbacks run later on the request queue's delivery thread, after the
        // loading dialog shown below.
        PostRequest postRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleLoginResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismissLoading();
                Toast.makeText(activityContext, "登录失败稍后再试", Toast.LENGTH_LONG).show();
            }

            // Dismisses the loading dialog first so it closes whatever the response holds,
            // including parse failures.
            public void handleLoginResponse(String response) {
                LoadingDialog.dismissLoading();
                System.out.println(logTag + "----" + response);

                try {
                    JSONObject object = new JSONObject(response);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    String details = object.optString("details");
                    // Only rs_code 1000 counts as success; any other code shows rs_msg and keeps
                    // the screen open.
                    if (rs_code == 1000) {
                        // 清缓存
                        ACache.get(activityContext).clear();
                        // save user info 保存新信息
                        if (!details.equals("")) {
                            // Decrypts details with the same key used for signing; the result must
                            // be JSON with userinfo and userdata objects.
                            String jsonStr = AESUtil.getInstance().decrypt(secret_key, details);
                            System.out.println(logTag + "---login success");
                            JSONObject detailsObj = new JSONObject(jsonStr);
                            JSONObject userinfo = detailsObj.optJSONObject("userinfo");
                            JSONObject userData = detailsObj.optJSONObject("userdata");
                            JSONObject share = detailsObj.optJSONObject("share");
                            // A missing userdata object makes this line throw a
                            // NullPointerException, which the general catch absorbs, so the screen
                            // stays open with no message.
                            userId = userData.optInt("uid");
                            matchingXd = userData.optInt("matching_xd");
                            int userStatus = userData.optInt("user_status");
                            TalkingDataAppCpa.onRegister("" + userId);

                            int uid = userinfo.optInt("uid");
                            Log.i("uid", userinfo.optInt("uid") + "");
                            // The whole userinfo object is saved as JSON under "User" only when it
                            // carries a non-zero uid.
                            if (uid != 0) {
                                Gson gson = new Gson();
                                String userStr = gson.toJson(userinfo);
                                SPUtil.put(activityContext, "User", userStr, 2);
                            }
                            Gson gson = new Gson();
                            SPUtil.put(activityContext, "loan_cnt", userData.optInt("loan_cnt"), 2);
                            SPUtil.put(activityContext, "uid", userData.optInt("uid"), 2);
                            SPUtil.put(activityContext, "tel", userData.optString("tel"), 2);
                            SPUtil.put(activityContext, "is_passwd", userData.optInt("is_passwd"), 2);
                            SPUtil.put(activityContext, "matching_xd", matchingXd, 2);
                            SPUtil.put(activityContext, "user_status", userData.optInt("user_status"), 2);
                            System.out.println("已经保存！");
                        }
                        // Returns RESULT_OK with userId; if details was empty, userId keeps its
                        // previous value, 0 on a fresh screen.
                        Intent i = new Intent();
                        i.putExtra("uid", userId);
                        setResult(Activity.RESULT_OK, i);
                        finish();

                    } else {
                        // Failures in code mode use a toast; in password mode a dialog whose
                        // button clears both inputs and refocuses the phone field.
                        if (loginMode == 0) {
                            Toast.makeText(activityContext, rs_msg, Toast.LENGTH_LONG).show();
                        } else {
                            // The dialog is created with its message and click listener here; how
                            // it is shown is up to CustomDialog.
                            new CustomDialog(NewLoginActivity.this.activityContext, rs_msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    verifyCodeEdit.setText("");
                                    passwordEdit.setText("");
                                    phoneEdit.requestFocus();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each login is sent fresh rather than served from a cached reply.
        postRequest.setNeedCache(false);
        // Parameters are handed over with the secret key so the request class can process them
        // before sending.
        postRequest.setParams(secret_key, params);
        // The dialog opens before queuing so it is already visible when a callback dismisses it.
        LoadingDialog.showLoading(context, false);
        VolleyManager.addRequest(postRequest, null);
    }

    /**
     * Forwards the outcome of a child screen to this screen's caller, always adding the current
     * uid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "requestCode-resultCode " + requestCode + "**" + resultCode);
        Intent i = new Intent();
        // On success from request 2 the uid from the returned data replaces userId, then the
        // result is passed up and the screen closes.
        if (Activity.RESULT_OK == resultCode) {
            // Other request codes with RESULT_OK keep the uid from the last login, which is 0 if
            // none succeeded.
            if (requestCode == 2) {
                userId = data.getExtras().getInt("uid");
            }
            i.putExtra("uid", userId);
            setResult(Activity.RESULT_OK, i);
            Log.e(logTag + "登录结束uid ＝ ", "" + userId);
            finish();
        } else if (resultCode == 102) {
            i.putExtra("uid", userId);
            setResult(102, i);
            Log.e(logTag, "resultCode=" + resultCode);
        } else {
            i.putExtra("uid", userId);
            setResult(resultCode, i);
            Log.e(logTag + "登录结束没有匹配uid ＝ ", "" + userId);
            finish();
        }

    }

    /**************************************** 发送验证码 ****************************************/
    private void sendVerifyCode() {
        // Uses the same signing steps as login(), so both requests carry matching auth fields.
        long timestamp = System.currentTimeMillis() / 1000;
        String secret_key = NetConstantParams.getSecretKey(activityContext);
        String Secret = timestamp + secret_key;
        String appKey = NetConstantParams.getDeviceId(activityContext);

        String signature = "";
        try {
            // Falls back to an empty signature when hashing throws, as in login().
            signature = MD5Util.md5(Secret).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.getVerifyCodeUrl + signature + "&auth_tms=" + timestamp + "&auth_did=" + appKey;
        Map<String, Object> params = new HashMap<>();
        // app版本号
        int code = 0;
        // The version code becomes app_v; if the package lookup fails it stays 0 and "0" is sent.
        try {
            code = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every value is sent as text, with fixed telid "1" and uid "0".
        params.put("app_v", code + "");
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("telid", "1");
        params.put("uid", "0");

        PostRequest postRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleVerifyCodeResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismissLoading();
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            public void handleVerifyCodeResponse(String response) {
                LoadingDialog.dismissLoading();
                System.out.println("getVerifyCodePost==========" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    // On rs_code 1000 the countdown starts from CodeTimer.TOTAL_SECONDS; ticks
                    // then reach timerHandler through the handler set in onResume.
                    if (rs_code == 1000) {
                        Toast.makeText(activityContext, "已发送！", Toast.LENGTH_LONG).show();
                        // Relies on codeTimerIntent from onResume; the "second" extra tells the
                        // service where to start counting.
                        codeTimerIntent.putExtra("second", "" + CodeTimer.TOTAL_SECONDS);
                        startService(codeTimerIntent);
                        // Disabled at once so the code cannot be requested again before the first
                        // tick arrives.
                        getCodeLayout.setEnabled(false);
                        countdownText.setVisibility(View.GONE);
                    } else {
                        showToast(rs_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postRequest.setNeedCache(false);
        postRequest.setParams(secret_key, params);
        LoadingDialog.showLoading(context, false);
        VolleyManager.addRequest(postRequest, null);
    }

}
