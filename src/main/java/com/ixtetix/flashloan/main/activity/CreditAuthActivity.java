/*
 * Shows three authorization rows (real name, phone and zhima) and routes each tap by the current
 * status of that row. The statuses are fetched from the server on every onResume through
 * fetchAuthStatus. That call sends a signed, encrypted POST and decrypts the reply into a list of
 * ident/status pairs. updateStatus repaints each matching row and stores its status in an int
 * field, and onClick reads those fields later. Taps do nothing unless the protocol box is checked,
 * and the phone and zhima rows also require realNameStatus == 1.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.authsdk.HDAuthSdk;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权认证页面
 */
public class CreditAuthActivity extends BaseActivity implements View.OnClickListener {


    private ImageView titleBackIv;
    private TextView titleTv;
    private RelativeLayout realNameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout zhimaLayout;

    private ImageView realNameIcon;
    private ImageView realNameArrow;
    private ImageView phoneIcon;
    private ImageView phoneArrow;
    private ImageView zhimaIcon;
    private ImageView zhimaArrow;
    private TextView realNameResult;
    private TextView phoneResult;
    private TextView zhimaResult;
    private TextView protocolText;//协议文本
    private CheckBox protocolCheck;//协议勾选框
    private Context context = this;
    /**
     * Read once in initData from the "fromPush" extra. When true, leaving the page launches
     * SplashActivity if MainActivity is not alive, so the user does not fall out of the app.
     */
    private boolean fromPush;

    //授权状态
    private int realNameStatus = 0;
    /**
     * All three statuses start at 0 and change only in updateStatus. Before the first successful
     * fetch, a real-name tap opens RealNameAuthActivity, and phone or zhima taps show the
     * "complete real name first" toast because realNameStatus is not 1.
     */
    private int zhimaStatus = 0;
    private int phoneStatus = 0;

    //初始化授权SDK
    @Override
    public void init() {
        super.init();
        // Initializes the auth SDK with the current uid, so the startMobileAuth and startZhimaAuth
        // calls in onClick run against an initialized instance.
        HDAuthSdk.getInstance().init(this, "YOUR_APP_ID", NetConstantParams.getUid(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_credit_auth;
    }

    @Override
    public void initData() {

        // Defaults to false when the page is opened without the extra, for example from inside the
        // app.
        fromPush = getIntent().getBooleanExtra("fromPush", false);
    }

    @Override
    public void initView() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);

        realNameLayout = (RelativeLayout) findViewById(R.id.rl_real_name);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        zhimaLayout = (RelativeLayout) findViewById(R.id.rl_zhima);

        realNameIcon = (ImageView) findViewById(R.id.real_name_icon);
        realNameArrow = (ImageView) findViewById(R.id.real_name_arrow);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        phoneArrow = (ImageView) findViewById(R.id.phone_arrow);
        zhimaIcon = (ImageView) findViewById(R.id.zhima_icon);
        zhimaArrow = (ImageView) findViewById(R.id.zhima_arrow);
        realNameResult = (TextView) findViewById(R.id.real_name_result);
        phoneResult = (TextView) findViewById(R.id.phone_result);
        zhimaResult = (TextView) findViewById(R.id.zhima_result);

        protocolText = (TextView) findViewById(R.id.tv_protocol);
        // Underlines the protocol text and enables anti-aliasing so the underlined text renders
        // smoothly.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.getPaint().setAntiAlias(true);
        // Keeps the app name up to its first "-", so "Foo-Bar" becomes "Foo授权协议". A name with no
        // hyphen is used whole.
        protocolText.setText(getResources().getString(R.string.app_name).split("-")[0] + "授权协议");

        protocolCheck = (CheckBox) findViewById(R.id.cb_protocol);

        titleTv.setText("授权认证");
    }

    @Override
    public void initListener() {
        // The checkbox gets no listener; onClick reads its checked state at the moment each row is
        // tapped.
        titleBackIv.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        zhimaLayout.setOnClickListener(this);
    }

    /**
     * 来自推送点击进入页面，返回键直接进入首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // If the app was entered from a push and MainActivity is gone, SplashActivity is started
        // so the app restarts from its entry flow instead of closing.
        if (fromPush) {
            if (!MyApplication.isActivityExist(MainActivity.class)) {
                startActivity(new Intent(this, SplashActivity.class));
            }
        }
        finish();
        // Returning true consumes the back event, so the default back handling does not also run
        // after finish().
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the protocol page in the shared webview activity with an empty title and
            // AUTH_PROTOCOL_URL.
            case R.id.tv_protocol: {//授权协议
                Intent commonIntent = new Intent(this, CommonWebviewUtilActivity.class);
                commonIntent.putExtra("title", "");
                commonIntent.putExtra("url", NetConstantParams.AUTH_PROTOCOL_URL);
                startActivity(commonIntent);
                break;
            }
            // Same exit logic as the hardware back key in onKeyDown.
            case R.id.title_back_iv:
                if (fromPush) {
                    if (!MyApplication.isActivityExist(MainActivity.class)) {
                        startActivity(new Intent(this, SplashActivity.class));
                    }
                }
                finish();
                break;
            case R.id.rl_real_name: {//实名认证
                // The event is recorded before the checkbox test, so it is counted even when the
                // tap is then ignored.
                TCAgent.onEvent(context, "实名认证");
                //是否已勾选协议
                if (protocolCheck.isChecked()) {
                    // Status 0 or 3 opens the real-name flow. Status 1, 2 or 4 shows
                    // AuthResultActivity with index 1. Status 5 opens LivenessNoteActivity. Any
                    // other value, or an unchecked box, does nothing.
                    if (realNameStatus == 0 || realNameStatus == 3) {
                        startActivity(new Intent(this, RealNameAuthActivity.class));
                    } else if (realNameStatus == 1 || realNameStatus == 2 || realNameStatus == 4) {
                        Intent intent = new Intent(context, AuthResultActivity.class);
                        intent.putExtra("index", 1);
                        intent.putExtra("authResult", realNameStatus);
                        startActivity(intent);
                    } else if (realNameStatus == 5) {
                        startActivity(new Intent(context, LivenessNoteActivity.class));
                    }
                }
            }
            break;
            case R.id.rl_phone: {//运营商认证
                TCAgent.onEvent(context, "运营商认证");
                //是否已勾选协议
                if (protocolCheck.isChecked()) {
                    //实名认证成功才能认运营商
                    if (realNameStatus == 1) {
                        // Status 0 or 3 starts SDK mobile auth; every other value, including 2 and
                        // 4, shows the result page with index 2.
                        if (phoneStatus == 0 || phoneStatus == 3) {
                            // Uses the stored "User" JSON. If it is empty, the tap silently does
                            // nothing.
                            String userJson = SPUtil.getString(context, "User", "", 2);
                            if (!TextUtils.isEmpty(userJson)) {
                                try {
                                    JSONObject userObj = new JSONObject(userJson);
                                    // The ID card number and user name are read from a nested
                                    // "nameValuePairs" object inside the stored user JSON.
                                    JSONObject nameValuePairs = userObj.optJSONObject("nameValuePairs");
                                    String idCard = nameValuePairs.optString("iden_card");
                                    String name = nameValuePairs.optString("username");
                                    String phone = SPUtil.getString(context, "tel", "", 2);
                                    // Phone, name and ID card are passed to the SDK together. A
                                    // JSONException is only printed, and the flow does not start.
                                    HDAuthSdk.getInstance().startMobileAuth(phone, name, idCard);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent intent = new Intent(context, AuthResultActivity.class);
                            intent.putExtra("index", 2);
                            intent.putExtra("authResult", phoneStatus);
                            startActivity(intent);
                        }
                    } else {
                        showToast("请先完成实名认证");
                    }
                }
            }
            break;
            case R.id.rl_zhima: {//芝麻信用认证
                TCAgent.onEvent(context, "芝麻信用认证");
                //是否已勾选协议
                if (protocolCheck.isChecked()) {
                    //是否已实名认证
                    if (realNameStatus == 1) {
                        // Status 0 or 3 starts zhima auth with the stored phone; any other status
                        // shows the result page with index 3.
                        if (zhimaStatus == 0 || zhimaStatus == 3) {
                            String phone = SPUtil.getString(context, "tel", "", 2);
                            HDAuthSdk.getInstance().startZhimaAuth(phone);
                        } else {
                            Intent intent = new Intent(context, AuthResultActivity.class);
                            intent.putExtra("index", 3);
                            intent.putExtra("authResult", zhimaStatus);
                            startActivity(intent);
                        }
                    } else {
                        showToast("请先完成实名认证");
                    }
                }
            }
            break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching on each resume refreshes the rows after the user returns from any auth or
        // result activity started above.
        fetchAuthStatus();
        TCAgent.onPageStart(context, "授权认证页");
    }

    /**
     * 获取授权状态
     */
    public void fetchAuthStatus() {
        // When offline, any loading dialog is dismissed and the old statuses stay on screen, with
        // no message shown.
        if (!NetWorkUtils.isNetworkAvailable()) {
            LoadingDialog.dismissLoading();
            return;
        }

        // Uses seconds, not milliseconds, and the same value feeds both the token and the auth_tms
        // parameter.
        long timeStamp = (System.currentTimeMillis() / 1000);
        String auth_info = NetConstantParams.getAuthKey(context);
        String str = timeStamp + auth_info;

        String deviceId = NetConstantParams.getDeviceId(context);
        String token = "";
        String userId = NetConstantParams.getUid(context);
        try {
            // The token is the 16 characters at indices 8 to 23 of the MD5 string of timestamp
            // plus auth key; for a timestamp t and key k, the hashed input is the concatenation
            // "tk". If hashing throws, the token stays empty and the request is still sent.
            token = MD5Util.md5(str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The token goes directly after AUTH_STATUS_URL, followed by the timestamp, device id and
        // uid as query parameters.
        String url = NetConstantParams.AUTH_STATUS_URL + token + "&auth_tms=" + timeStamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        Map<String, Object> map = new HashMap();
        map.put("uid", userId);
        PostRequest request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                // Any Volley error, not only a lost connection, shows the same network toast and
                // leaves the statuses unchanged.
                LoadingDialog.dismissLoading();
                showToast("很抱歉，没有找到网络！");

            }

            private void parseResponse(String response) {
                // Dismissed first, so the dialog closes whatever the response contains.
                LoadingDialog.dismissLoading();
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    int rs_code = jSONObject.optInt("rs_code");
                    String msgs = jSONObject.optString("rs_msg");
                    // rs_code 1000 is success. "details" is decrypted with the same auth key into
                    // a JSON array of objects, each with an "ident" and a "status"; any other code
                    // shows rs_msg.
                    if (rs_code == 1000) {
                        String details1 = jSONObject.optString("details");
                        String detail = AESUtil.getInstance().decrypt(auth_info, details1);

                        JSONArray jsonArray = new JSONArray(detail);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array entry updates one row, and idents that appear twice are
                            // applied in order, so the last one wins.
                            updateStatus(jsonArray.getJSONObject(i).optString("ident"),jsonArray.getJSONObject(i).optInt("status"));
                        }
                    } else {
                        showToast(msgs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Turns off JSON parsing in PostRequest and keeps the reply as the raw string that
        // onSuccess casts and parses itself.
        request.setParseJson(false);
        request.addEncryptedData(auth_info, map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 更新界面状态
     */
    private void updateStatus(String ident, int status) {
        // Only "real_verify", "mobile" and "zmop" are handled, and other idents are ignored. In
        // each branch, status 1 turns the row green with a success icon, status 2 turns it red
        // with a warning icon, and any other value turns it grey with the arrow icon.
        switch (ident) {
            case "real_verify": {
                if (status == 1) {
                    realNameIcon.setImageResource(R.mipmap.credit_id_icon_p);
                    realNameArrow.setImageResource(R.mipmap.credit_success_icon);
                    realNameResult.setTextColor(getResources().getColor(R.color.color_01cf99));
                } else if (status == 2) {
                    realNameIcon.setImageResource(R.mipmap.credit_id_icon_n);
                    realNameArrow.setImageResource(R.mipmap.aut_warning_icon);
                    realNameResult.setTextColor(Color.parseColor("#f56d6c"));
                } else {
                    realNameIcon.setImageResource(R.mipmap.credit_id_icon_n);
                    realNameArrow.setImageResource(R.mipmap.credit_arrow_icon_rig);
                    realNameResult.setTextColor(getResources().getColor(R.color.color_999999));
                }

                // Status 5 exists only for the real-name row. For example, status 4 gives a grey
                // row reading "认证中", and a tap then opens the result page with authResult 4.
                if (status == 0) {
                    realNameResult.setText("尚未认证");
                } else if (status == 1) {
                    realNameResult.setText("已认证");
                } else if (status == 2) {
                    realNameResult.setText("认证失败");
                } else if (status == 3) {
                    realNameResult.setText("已失效");
                } else if (status == 4) {
                    realNameResult.setText("认证中");
                } else if (status == 5) {
                    realNameResult.setText("尚未OCR认证");
                }
                // Stored after the row is repainted. onClick branches on this value, so the tap
                // routing always follows the latest server status.
                realNameStatus = status;
            }
            break;
            case "mobile": {//电话认证
                if (status == 1) {
                    phoneIcon.setImageResource(R.mipmap.credit_phone_icon_p);
                    phoneArrow.setImageResource(R.mipmap.credit_success_icon);
                    phoneResult.setTextColor(getResources().getColor(R.color.color_01cf99));
                } else if (status == 2) {
                    phoneIcon.setImageResource(R.mipmap.credit_phone_icon_n);
                    phoneArrow.setImageResource(R.mipmap.aut_warning_icon);
                    phoneResult.setTextColor(Color.parseColor("#f56d6c"));
                } else {
                    phoneIcon.setImageResource(R.mipmap.credit_phone_icon_n);
                    phoneArrow.setImageResource(R.mipmap.credit_arrow_icon_rig);
                    phoneResult.setTextColor(getResources().getColor(R.color.color_999999));
                }

                // Unlike the real-name row, status 5 or any unknown value keeps the previous text
                // but is still stored below.
                if (status == 0) {
                    phoneResult.setText("尚未认证");
                } else if (status == 1) {
                    phoneResult.setText("已认证");
                } else if (status == 2) {
                    phoneResult.setText("认证失败");
                } else if (status == 3) {
                    phoneResult.setText("已失效");
                } else if (status == 4) {
                    phoneResult.setText("认证中");
                }
                // Read by the phone branch of onClick, together with realNameStatus.
                phoneStatus = status;
            }
            break;
            case "zmop": {//芝麻认证
                if (status == 1) {
                    zhimaIcon.setImageResource(R.mipmap.credit_sesame_icon_p);
                    zhimaArrow.setImageResource(R.mipmap.credit_success_icon);
                    zhimaResult.setTextColor(getResources().getColor(R.color.color_01cf99));
                } else if (status == 2) {
                    zhimaIcon.setImageResource(R.mipmap.credit_sesame_icon_n);
                    zhimaArrow.setImageResource(R.mipmap.aut_warning_icon);
                    zhimaResult.setTextColor(Color.parseColor("#f56d6c"));
                } else {
                    zhimaIcon.setImageResource(R.mipmap.credit_sesame_icon_n);
                    zhimaArrow.setImageResource(R.mipmap.credit_arrow_icon_rig);
                    zhimaResult.setTextColor(getResources().getColor(R.color.color_999999));
                }

                // The same five texts as the phone row, and statuses outside 0 to 4 leave the text
                // unchanged.
                if (status == 0) {
                    zhimaResult.setText("尚未认证");
                } else if (status == 1) {
                    zhimaResult.setText("已认证");
                } else if (status == 2) {
                    zhimaResult.setText("认证失败");
                } else if (status == 3) {
                    zhimaResult.setText("已失效");
                } else if (status == 4) {
                    zhimaResult.setText("认证中");
                }
                // Read by the zhima branch of onClick; values other than 0 and 3 route to the
                // result page.
                zhimaStatus = status;
            }
            break;
        }
    }

}
