/*
 * Runs a sign-up screen that asks for a phone number, an SMS code and a password, requests the
 * code, and submits all three. Both network calls sign their URL with the current Unix time and
 * the secret key, send the form through addEncryptedData with that key, and read JSON where
 * rs_code 1000 means success. A countdown service sends ticks and a finish message to
 * timerHandler, which locks the get-code button. Remaining seconds and a timing flag live in
 * static fields shared with LoginActivity, so onResume can restart the countdown from where it
 * stopped. After a successful submit the user data is saved to preferences and the screen closes.
 */
package com.ixtetix.flashloan.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//注册登录-设置密码（登录）页面
public class NewSetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String tag = "SetPasswordActivity";
    private View divider;
    private ImageView backIv, closeIv;
    private TextView titleTv;
    private EditText phoneEt, verifyCodeEt, passwordEt;
    private LinearLayout getVerifyCodeBtn;
    private Button confirmBtn;
    private CheckBox agreeCb;
    private TextView agreementTv;

    private Context context;
    /**
     * Set from userdata.uid after a successful submit and returned as the "uid" extra; stays 0
     * until then, so onActivityResult returns 0 if it runs first.
     */
    private int userId;
    /**
     * -1 until a successful response is parsed; then it is saved under "matching_xd".
     */
    private int matchingXd=-1;
    /**
     * The "from" extra, -1 when absent. 0 makes submitPassword return RESULT_OK with the uid; any
     * value other than 0 or 1 also finishes the application's loginActivity.
     */
    private int fromSource=-1;

    /**
     * Phone read from preferences key "tel" (mode 2); a non-empty value locks the phone field.
     */
    private String savedPhone;
    /**
     * Fallback phone from the "tel" extra, used only when no phone is saved.
     */
    private String initialTel;
    /**
     * Matched against the incoming request code in onActivityResult, where only result code 10
     * checks it.
     */
    private int requestCode=1;

    /**
     * Static countdown label; the finish message resets its text to msg.obj.
     */
    public static TextView codeTimerText;
    private TextView resendTv;
    /**
     * Static intent for CodeTimerService, rebuilt on every onResume; the get-code click and
     * timerHandler use the latest instance.
     */
    public static Intent serviceIntent;
    /**
     * Seconds from the last tick, as a string; "" means no value. It is static so a later onResume
     * can restart the service from it.
     */
    public static String remainingSeconds ="";
    /**
     * Set true on the first tick and false on the finish message; onResume reads it to decide
     * whether to restart the countdown.
     */
    public static boolean isCodeTiming=false;//判断验证码是否启动了计时

    @Override
    public void initData() {
        super.initData();
        // Kept for preferences, toasts and the request callbacks, which run after this method
        // returns.
        context = this;

        // -1 stands for "no source given"; see fromSource.
        fromSource = getIntent().getIntExtra("from",-1);
        initialTel=getIntent().getStringExtra("tel");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password_new;
    }

    @Override
    public void initView() {
        divider = this.findViewById(R.id.view);
        // The title bar keeps only the close icon: the divider and back icon are hidden and the
        // title is blank.
        divider.setVisibility(View.GONE);
        closeIv = (ImageView) findViewById(R.id.title_right_iv);
        closeIv.setImageResource(R.mipmap.icon_h5_x);
        closeIv.setVisibility(View.VISIBLE);
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        backIv.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("");

        phoneEt = (EditText) findViewById(R.id.phone_number_et);
        verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        getVerifyCodeBtn = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
        codeTimerText = (TextView)findViewById(R.id.tv_get_code);
        resendTv = (TextView)findViewById(R.id.tv_show_text);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        agreeCb = (CheckBox) findViewById(R.id.login_cb);
        agreementTv = (TextView) findViewById(R.id.tv_agreement);
        agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementTv.getPaint().setAntiAlias(true);
        // Only the part of the app name before the first "-" is used; for a name "A-B" the label
        // becomes "A" followed by the agreement text. A name without "-" is used whole.
        agreementTv.setText(getResources().getString(R.string.app_name).split("-")[0] + "用户注册协议");

    }

    @Override
    public void initListener() {
        backIv.setOnClickListener(this);
        getVerifyCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        agreeCb.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        // Each watcher turns the confirm button on or off from the current state of all three
        // fields.
        phoneEt.addTextChangedListener(phoneWatcher);
        verifyCodeEt.addTextChangedListener(codeWatcher);
        passwordEt.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void initPhoneNumber() {
        // A saved phone wins and is made non-focusable; otherwise the intent's "tel" is shown and
        // stays editable.
        savedPhone= SPUtil.getString(context, "tel", "", 2);
        if(!TextUtils.isEmpty(savedPhone)){
            phoneEt.setText(savedPhone);
            phoneEt.setFocusable(false);
        }else{
            phoneEt.setText(initialTel);
            phoneEt.setFocusable(true);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Same choice as initPhoneNumber, plus a middle fallback to the login screen's phone
        // field. That branch leaves focusability unchanged.
        savedPhone= SPUtil.getString(context, "tel", "", 2);
        if(!TextUtils.isEmpty(savedPhone)){
            phoneEt.setText(savedPhone);
            phoneEt.setFocusable(false);
        }else{
            if(LoginActivity.phoneEdit!=null&&!TextUtils.isEmpty(LoginActivity.phoneEdit.getText().toString())){
                phoneEt.setText(LoginActivity.phoneEdit.getText().toString());
            }else{
                phoneEt.setText(initialTel);
                phoneEt.setFocusable(true);
            }
        }

        // Runs after the choice above, so a version flag of "0" always leaves the phone field
        // empty.
        if (NetConstantParams.getVersionFlag(context).equals("0")) {
            phoneEt.setText("");
        }


        // Re-registered on each resume so that ticks from the service reach this screen's handler.
        CodeTimerService.setHandler(timerHandler);
        serviceIntent=new Intent(NewSetPasswordActivity.this, CodeTimerService.class);

        // Copies the login screen's countdown label text so both screens show the same prompt.
        if(LoginActivity.codeTextView!=null){
            codeTimerText.setText(LoginActivity.codeTextView.getText().toString());
        }

            // If either screen has a countdown running, the service is stopped and restarted from
            // the remaining seconds. This screen's own value is preferred. For example, if the
            // login screen last saw "40" and this screen saw "35", the countdown restarts at 35.
            if(LoginActivity.codeCounting ||isCodeTiming){
                stopService(serviceIntent);
                if(!LoginActivity.remainingSeconds.equals("")){
                    getVerifyCodeBtn.setEnabled(false);
                    if(remainingSeconds.equals("")){
                        codeTimerText.setText(LoginActivity.remainingSeconds + "s");
                        serviceIntent.putExtra("second", LoginActivity.remainingSeconds);
                    }else{
                        codeTimerText.setText(remainingSeconds + "s");
                        serviceIntent.putExtra("second", remainingSeconds);
                    }

                    // Grey text while counting down; the finish message switches the label to
                    // green.
                    codeTimerText.setTextColor(Color.parseColor("#cccccc"));
                    resendTv.setVisibility(View.GONE);
                    resendTv.setText("后重发");
                    resendTv.setTextColor(getResources().getColor(R.color.text_deep));
                    startService(serviceIntent);
                }else{
                    // The login screen has no remaining seconds, so the restart uses this screen's
                    // own value as it is.
                    getVerifyCodeBtn.setEnabled(false);
                    codeTimerText.setText(remainingSeconds + "s");
                    codeTimerText.setTextColor(Color.parseColor("#cccccc"));
                    resendTv.setVisibility(View.GONE);
                    resendTv.setText("后重发");
                    resendTv.setTextColor(getResources().getColor(R.color.text_deep));
                    serviceIntent.putExtra("second", remainingSeconds);
                    startService(serviceIntent);
                }
            }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon returns result code 102 with an empty intent.
            case R.id.title_right_iv:
                // Analytics event for each tap; the first argument is the page label and the
                // second is the button label.
                TCAgent.onEvent(context, "我的页设置密码", "返回");
                Intent intent3 = new Intent();
                setResult(102, intent3);
                finish();

                break;

            case R.id.ll_get_verify_code_btn:
                TCAgent.onEvent(context, "我的页设置密码", "获取验证码");
                System.out.println("是否格式正确："+CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())+":"+phoneEt.getText().toString().trim());
                // Phone format is checked first, so an invalid number neither starts the countdown
                // nor sends a request.
                if (!CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())) {
                    Toast.makeText(context, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts from CodeTimer.TOTAL_SECONDS before the server answers, so
                // the button stays locked even if the request fails. serviceIntent comes from
                // onResume.
                serviceIntent.putExtra("second", CodeTimer.TOTAL_SECONDS  + "");
                startService(serviceIntent);
                requestVerifyCode();

                break;
            case R.id.confirm_btn:
                TCAgent.onEvent(context, "我的页设置密码", "完成");
                // Checks run in this order: phone format, a code of exactly 4 characters after
                // trimming, network connection, then the agreement checkbox. Only when all pass is
                // the password submitted.
                if (!CheckPhone.isMobileNumber(phoneEt.getText().toString().trim())) {
                    Toast.makeText(context, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (verifyCodeEt.getText().toString().trim().length() != 4) {
                    Toast.makeText(context, "请输入正确格式的验证码！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (CheckPhone.isMobileNumber(phoneEt.getText().toString().trim()) && verifyCodeEt.getText().toString().trim().length() == 4) {
                    if (NetWorkUtils.isConnected()) {
                        if (agreeCb.isChecked())
                            submitPassword();
                        else
                            showToast("请阅读并同意闪贷用户协议");
                    } else {
                        showToast(getResources().getString(R.string.check_network));
                    }
                }
                break;
            case R.id.tv_agreement:
                TCAgent.onEvent(context, "我的页设置密码", "用户协议");
                // Opens the registration agreement at sdzcUrl in the shared web-view activity with
                // an empty title.
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", NetConstantParams.sdzcUrl);
                startActivity(intent);

                break;
        }
    }

    //提交密码
    private void submitPassword() {
        // Signature input is the time in seconds followed by the secret key. For time 100 and key
        // K the digest is taken over "100K", and characters 8 to 23 of the MD5Util result are
        // kept.
        long time = System.currentTimeMillis() / 1000;
        final String secret_key = NetConstantParams.getSecretKey(context);
        String md5String = "" + time + secret_key;
        String mDid = NetConstantParams.getDeviceId(context);
        String md5Result="";
        try {
            // If hashing throws, md5Result stays "" and the URL carries an empty signature.
            md5Result = MD5Util.md5(md5String).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signature is appended directly to setPasswordUrl, followed by auth_tms (the same
        // seconds value) and auth_did (the device id).
        String url = NetConstantParams.setPasswordUrl + md5Result + "&auth_tms=" + time + "&auth_did=" + mDid;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", phoneEt.getText().toString().trim());
        map.put("checksms", verifyCodeEt.getText().toString().trim());
        map.put("passwd", passwordEt.getText().toString().trim());
        // sd_ref carries the app's UMENG_CHANNEL meta-data value, read through PhoneUtil.
        map.put("sd_ref",PhoneUtil.getMetaData(context,"UMENG_CHANNEL"));
        Log.e("setpass_sd_ref",PhoneUtil.getMetaData(context,"UMENG_CHANNEL"));

        PostRequest<String> request = new PostRequest<>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors only close the dialog and log; the user sees no message
                        // and the screen stays open.
                        LoadingDialog.dismiss();
                        Log.d(tag, error.toString());
                    }

                    public void handleResponse(String response) {
                        LoadingDialog.dismiss();
                        System.out.println(tag + "----" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // optInt returns 0 when rs_code is missing, so a malformed reply takes
                            // the else branch and toasts rs_msg, which may be empty.
                            int rs_code = jsonObject.optInt("rs_code");
                            String rs_msg = jsonObject.optString("rs_msg");
                            String jsonStr = jsonObject.optString("details");

                            if (rs_code == 1000) {
                                // An empty "details" closes the screen without saving anything or
                                // returning a result.
                                if (!jsonStr.equals("")) {
                                    // "details" is decrypted with the same secret key that
                                    // encrypted the request body.
                                    jsonStr = AESUtil.getInstance().decrypt(secret_key, jsonStr);
                                    System.out.println(tag + "---login success");
                                    JSONObject jsonObject2 = new JSONObject(jsonStr);

                                    JSONObject userInfoObj = jsonObject2.optJSONObject("userinfo");
                                    JSONObject userData = jsonObject2.optJSONObject("userdata");
                                    jsonObject2.optJSONObject("share");

                                    // If "userdata" or "userinfo" is missing, optJSONObject
                                    // returns null and the next access throws. The catch below
                                    // absorbs it, so nothing after it is saved and the screen
                                    // stays open.
                                    userId = userData.optInt("uid");
                                    matchingXd=userData.optInt("matching_xd");
                                    int id = userInfoObj.optInt("uid");
                                    Log.i("userid", userInfoObj.optInt("uid") + "");
                                    // userinfo is stored as Gson-serialized JSON under "User" only
                                    // when its uid is non-zero.
                                    if (id != 0) {

                                        Gson gson = new Gson();
                                        String userInfoString = gson.toJson(userInfoObj);
                                        SPUtil.putString(context, "User", userInfoString, 2);
                                    }

                                    Gson gson = new Gson();
                                    Log.e("userdata.optInt=", userData.optInt("uid")+"");
                                    // All keys use preference mode 2; the "tel" stored here is
                                    // what initPhoneNumber and onResume later read to lock the
                                    // phone field.
                                    SPUtil.putInt(context, "loan_cnt", userData.optInt("loan_cnt"), 2);
                                    SPUtil.putInt(context, "uid", userData.optInt("uid"), 2);
                                    SPUtil.putString(context, "tel", userData.optString("tel"), 2);
                                    SPUtil.putInt(context, "is_passwd", userData.optInt("is_passwd"), 2);
                                    SPUtil.putInt(context, "matching_xd", matchingXd, 2);

                                    System.out.println("设置密码页---已经保存！");

                                    // The default -1 also falls in here, so a screen opened
                                    // without "from" closes the application's loginActivity.
                                    if(fromSource!=0&&fromSource!=1){
                                        if(MyApplication.getInstance().loginActivity!=null){
                                            MyApplication.getInstance().loginActivity.finish();
                                        }
                                    }

                                        // Only from=0 hands the uid back with RESULT_OK; every
                                        // other source just finishes.
                                        if (fromSource==0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("uid", userId);

                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                                // finish() does not end this callback, so the countdown service is
                                // still stopped here on every success path.
                                stopService(serviceIntent);

                            } else {
                                showToast(rs_msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The listener casts the result to String and parses the JSON itself.
        request.setParseJson(false);
        // The form map goes in through addEncryptedData with the key that later decrypts
        // "details".
        request.addEncryptedData(secret_key, map);//添加数据
        // The dialog is shown before the request is queued; both callbacks dismiss it first.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(tag,resultCode+"");
        if(RESULT_OK==resultCode){
            Intent intent = new Intent();
            intent.putExtra("uid", userId);
            setResult(RESULT_OK, intent);
            Log.e("设置密码登录结束uid ＝ ", "" + userId);

            finish();

        }else if(resultCode==10&&requestCode==this.requestCode){
            Intent intent = new Intent();
            intent.putExtra("uid", userId);
            setResult(RESULT_OK, intent);
            Log.e("匹配也返回至设置密码 ", "" + userId);

            finish();
        }

    }

    /**
     * Requests an SMS code using the same signing scheme as submitPassword, sent to
     * getVerifyCodeUrl.
     */
    private void requestVerifyCode() {

        long time = System.currentTimeMillis() / 1000;
        final String secret_key = NetConstantParams.getSecretKey(context);
        String md5String = "" + time + secret_key;
        String mDid = NetConstantParams.getDeviceId(context);
        String md5Result = "";
        try {
            md5Result = MD5Util.md5(md5String).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.getVerifyCodeUrl + md5Result + "&auth_tms=" + time + "&auth_did=" + mDid;
        Map<String, Object> map = new HashMap<String, Object>();
        // Stays 0 if the package lookup fails, so the server receives "0".
        int app_v = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_v = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("app_v", app_v + "");
        map.put("mobile", phoneEt.getText().toString().trim());
        // telid and uid are fixed strings; uid "0" is sent because no user is signed in yet on
        // this path.
        map.put("telid", "3");
        map.put("uid", "0");


        PostRequest<String> request = new PostRequest<>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Any Volley error is reported as a missing network, whatever its cause.
                        LoadingDialog.dismiss();
                        Log.e("getVerifyCodePost ", error.toString());
                        showToast("很抱歉，没有找到网络！");
                    }

                    public void handleResponse(String response) {
                        LoadingDialog.dismiss();
                        System.out.println("getVerifyCodePost==========" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int rs_code = jsonObject.optInt("rs_code");
                            jsonObject.optString("rs_msg");

                            // Both branches lock the button and hide the resend text; only success
                            // shows "sent". The button is re-enabled only by the finish message in
                            // timerHandler.
                            if (rs_code == 1000) {//获取验证码成功
                                Toast.makeText(context, "已发送！", Toast.LENGTH_LONG).show();
                                getVerifyCodeBtn.setEnabled(false);
                                resendTv.setVisibility(View.GONE);
                            } else {
                                getVerifyCodeBtn.setEnabled(false);
                                resendTv.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setParseJson(false);

        request.addEncryptedData(secret_key, map);//添加加密数据
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Needs exactly 11 phone characters (untrimmed) and non-empty code and password. The text
     * turns white only when enabling; disabling leaves the color as it is.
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
            int length = s.length();
            // Typing a 12th digit disables the button even if the other fields are filled.
            if (length == 11 && !TextUtils.isEmpty(verifyCodeEt.getText().toString().trim()) && !TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
                confirmBtn.setTextColor(getResources().getColor(R.color.pure_white));
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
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
            int length = s.length();
            // Here the phone only has to be non-empty after trimming. A 10-digit phone plus a code
            // can therefore enable the button, and onClick's format check then rejects it.
            if (length > 0 && !TextUtils.isEmpty(phoneEt.getText().toString().trim()) && !TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
                confirmBtn.setTextColor(getResources().getColor(R.color.pure_white));
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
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
            int length = s.length();
            // Same rule as codeWatcher, with the password as the field being edited.
            if (length > 0 && !TextUtils.isEmpty(phoneEt.getText().toString().trim()) && !TextUtils.isEmpty(verifyCodeEt.getText().toString().trim())) {
                confirmBtn.setTextColor(getResources().getColor(R.color.pure_white));
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
            }
        }
    };

    /**
     * 处理验证码倒计时服务发来的计时和结束消息
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A message with what 1001 is a tick, and msg.obj holds the remaining seconds. It is
            // copied into the static remainingSeconds so onResume can resume from it.
            if(msg.what == 1001){
                getVerifyCodeBtn.setEnabled(false);
                codeTimerText.setText(msg.obj.toString()+"s");
                remainingSeconds =msg.obj.toString();
                isCodeTiming=true;
                codeTimerText.setTextColor(Color.parseColor("#cccccc"));
                resendTv.setVisibility(View.GONE);
                resendTv.setText("后重发");
                resendTv.setTextColor(getResources().getColor(R.color.text_deep));
            }else if(msg.what == CodeTimer.FINISH_WHAT){
                getVerifyCodeBtn.setEnabled(true);

                codeTimerText.setTextColor(Color.parseColor("#01cf99"));
                LoginActivity.remainingSeconds="";
                NewSetPasswordActivity.remainingSeconds ="";
                NewSetPasswordActivity.isCodeTiming=false;
                LoginActivity.codeCounting=false;
                // On finish, msg.obj holds the prompt text rather than a number, so it is shown
                // without the "s" suffix. It is mirrored to the login screen's label when that
                // exists.
                codeTimerText.setText(msg.obj.toString());//把提示文字重置
                if(LoginActivity.codeTextView!=null)
                    LoginActivity.codeTextView.setText(msg.obj.toString());
                resendTv.setVisibility(View.GONE);

                // The service is stopped with the intent built by the latest onResume.
                stopService(serviceIntent);
            }
        }
    };


}
