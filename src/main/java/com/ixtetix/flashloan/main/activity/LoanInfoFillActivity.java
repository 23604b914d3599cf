/*
 * Shows the list of verification items a user must finish for one loan product, and sends each
 * item to its form screen or SDK flow. Every resume re-reads the stored user profile, then posts
 * an encrypted request whose decrypted reply fills authList, the adapter, orderNum and
 * positionUrl. authList is shared state: item taps, the submit-button rule, the base-info gate and
 * the automatic type 1 apply request all read it. Submit asks for consent in a dialog, then posts
 * a type 2 apply request whose bind_type picks the next screen.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.authsdk.HDAuthSdk;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.LoanInfoFillAdapter;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.mine.bean.AuthInfor;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.ListViewForScrollView;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @depict 借款信息填写
 */
public class LoanInfoFillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;
    private ImageView titleBackView, loadingView;
    private ListViewForScrollView loanInfoList;
    private Button submitButton;
    private ScrollView scrollView;
    /**
     * Set from order_num in each successful list reply; requestOrderStatus only sends its request
     * while this is zero or negative.
     */
    private int orderNum;
    private String positionUrl;
    private String idCard, userName;
    private String tel;
    /**
     * Replaced by each successful list reply and handed to the adapter as the same object, so
     * adapter rows and list positions line up for onItemClick.
     */
    private List<AuthInfor> authList = new ArrayList<>();
    /**
     * -1 when the starting intent has no xd_id; sent as xd_id in every request and forwarded to
     * each next screen.
     */
    int xdId;
    /**
     * -1 when absent; only forwarded to DynamicFormActivity.
     */
    private int isH5;
    String institutionName;
    private Context context = this;
    private String userJson;

    @Override
    public void loadIntentExtras() {
        super.loadIntentExtras();
        xdId = getIntent().getIntExtra("xd_id", -1);
        institutionName = getIntent().getStringExtra("institutionName");
        isH5 = getIntent().getIntExtra("is_h5", -1);
        // Initialises the auth SDK singleton with the current uid; the zmop, jd, taobao and mobile
        // items later call into this same singleton.
        HDAuthSdk.getInstance().init(this, "YOUR_AUTH_SDK_APP_KEY", NetConstantParams.getUid(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_info_fill;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("借款信息列表");
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        loanInfoList = (ListViewForScrollView) findViewById(R.id.lv_loan_infor);
        submitButton = (Button) findViewById(R.id.btn_submit);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loanInfoList.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Stores this activity in a field of the application singleton; it is set again on every
        // resume because onResume calls initData.
        MyApplication.getInstance().loanInfoFillActivity = this;
        // Loader shown and list hidden until handleResponse in loadLoanInfo swaps them back.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        // The stored phone number feeds the zmop and mobile SDK flows in onItemClick.
        tel = SPUtil.get(context, "tel", "", 2);
        userJson = SPUtil.get(context, "User", "", 2);
        if (!TextUtils.isEmpty(userJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                // Profile fields sit under a nameValuePairs object; if it is missing, the
                // exception from the next line is caught below and idCard and userName keep their
                // earlier values, null on first run.
                JSONObject nameValuePairs = jsonObject.optJSONObject("nameValuePairs");
                idCard = nameValuePairs.optString("iden_card");
                userName = nameValuePairs.optString("username");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData(); // 回到清单时重新读取本地用户信息 (基本信息里保存的姓名、身份证号)
        // Refetches the list on each return to this screen, so statuses changed elsewhere are read
        // again from the server.
        loadLoanInfo();
    }

    /**
     * 加载借款需要认证的信息
     */
    private void loadLoanInfo() {
        // Offline: the loader stays visible, the list stays hidden and no request is sent.
        if (!NetWorkUtils.isNetworkConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            showMessage(getString(R.string.network_off));
        } else {
            // Request signature: MD5 of the Unix seconds followed by the sign key, keeping
            // characters 8 to 23 (16 characters); e.g. seconds 1000 and key k hash the string
            // "1000k". The same seconds value goes into auth_tms.
            long currentSeconds = System.currentTimeMillis() / 1000;
            final String signKey = NetConstantParams.getSignKey(context);
            String code = currentSeconds + signKey;
            final String did = NetConstantParams.getDeviceIdOrDefault(context);
            // Stays empty if hashing throws, and the request is still sent with that empty value.
            String auth_sign = "";
            try {
                auth_sign = MD5Util.md5(code).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // auth_sign is appended directly after LOAN_AUTH_LIST_URL with no key of its own here;
            // the other auth_ values follow as named query parameters.
            String url = NetConstantParams.LOAN_AUTH_LIST_URL
                    + auth_sign + "&auth_tms=" + currentSeconds + "&auth_did=" + did
                    + "&auth_uid=" + NetConstantParams.getUid(context);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", NetConstantParams.getUid(context));
            map.put("xd_id", xdId);

            PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String s) {
                    handleResponse(s);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // Only handleResponse swaps the views, so after a failure the loader stays
                    // visible and the list hidden.
                    LoadingDialog.dismiss();
                    showMessage(getString(R.string.check_network));
                }

                void handleResponse(String response) {
                    LoadingDialog.dismiss();
                    loadingView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int structureCode = jsonObject.optInt("rs_code");
                        String msg = jsonObject.optString("rs_msg");
                        String detailsContent = jsonObject.optString("details");
                        // 1000 is the only rs_code taken as success; any other code shows rs_msg
                        // and leaves the old list in place.
                        if (structureCode == 1000) {
                            // details arrives AES-encrypted; it is decrypted with the same sign
                            // key that encrypted the request body.
                            detailsContent = AESUtil.getInstance().decrypt(signKey, detailsContent);
                            Log.e("借款信息列表＝＝", detailsContent);
                            JSONObject json = new JSONObject(detailsContent);
                            JSONArray array = json.optJSONArray("auth_list");
                            orderNum = json.optInt("order_num");
                            positionUrl = json.optString("position_url");
                            Gson gson = new Gson();
                            // Gson maps each auth_list entry to an AuthInfor; this new list
                            // replaces authList before the adapter is built on it.
                            authList = gson.fromJson(array.toString(), new TypeToken<List<AuthInfor>>() {
                            }.getType());
                            LoanInfoFillAdapter loanInfoFillAdapter = new LoanInfoFillAdapter(LoanInfoFillActivity.this, authList);
                            loanInfoList.setAdapter(loanInfoFillAdapter);
                            // Runs on the fresh list and orderNum before the submit state is
                            // recomputed.
                            requestOrderStatus();
                            updateSubmitState();
                        } else {
                            showMessage(msg);
                        }

                    } catch (Exception e) {
                        // Parse or decrypt failures are only logged; the views were already
                        // switched to the list above.
                        e.printStackTrace();
                    }
                }
            });
            request.setParseJson(false);
            LoadingDialog.show(context, false);
            // The uid and xd_id map is encrypted with the sign key that later decrypts details.
            request.addEncryptedData(signKey, map);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * 没有订单且认证均已完成时，发送一推请求
     */
    private void requestOrderStatus() {
        // Sends only when there is no order and every item passes: more_info always passes,
        // base_info, jd, taobao, mobile and zmop pass only with status 1, and any other ident
        // blocks. E.g. [base_info 1, mobile 0] returns at mobile; an empty list sends.
        if (orderNum <= 0) {
            for (AuthInfor infor : authList) {
                if (!(infor.getIdent().equals("more_info")
                        || (infor.getIdent().equals("base_info") && infor.getStatus() == 1)
                        || (infor.getIdent().equals("jd") && infor.getStatus() == 1)
                        || (infor.getIdent().equals("taobao") && infor.getStatus() == 1)
                        || (infor.getIdent().equals("mobile") && infor.getStatus() == 1)
                        || (infor.getIdent().equals("zmop") && infor.getStatus() == 1))) {
                    return;
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", NetConstantParams.getUid(context));
            map.put("xd_id", xdId);
            // type 1 marks this automatic request; the submit flow posts type 2 to the same URL.
            map.put("type", 1);

            PostRequest<String> request = new PostRequest<>(NetConstantParams.LOAN_APPLY_URL + NetConstantParams.buildAuthQuery(context),
                    String.class,
                    new OnVolleyResponseListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            handleResponse(s);
                        }

                        @Override
                        public void onError(VolleyError volleyError) {

                        }

                        void handleResponse(String response) {
                            // The reply is only logged; nothing on screen changes.
                            Log.e("LoanInfoFillActivity一推", response);
                        }
                    }
            );
            request.setParseJson(false);
            request.addEncryptedData(NetConstantParams.getSignKey(context), map);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitState() {
        // Enabled unless some item has status 0; an empty list leaves the button enabled, and any
        // status other than 0 counts as finished here.
        submitButton.setEnabled(true);
        for (AuthInfor infor : authList) {
            if (infor.getStatus() == 0) {
                submitButton.setEnabled(false);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_submit:
                // Consent is asked only when online; offline shows a message and opens no dialog.
                if (NetWorkUtils.isNetworkConnected()) {
                    showAuthorizeDialog();
                } else {
                    showMessage(getResources().getString(R.string.check_network));
                }
                break;
        }
    }

    /**
     * 显示授权对话框
     */
    private void showAuthorizeDialog() {
        (new AlertDialog.Builder(context))
                .setMessage(getResources().getString(R.string.str_protocol_hint))
                .setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("同意授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAuthorization();  // 请求授权
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 请求授权
     */
    private void requestAuthorization() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", NetConstantParams.getUid(context));
        map.put("xd_id", xdId);
        // type 2 separates this user-triggered request from the type 1 request in
        // requestOrderStatus.
        map.put("type", 2);

        PostRequest<String> request = new PostRequest<>(NetConstantParams.LOAN_APPLY_URL + NetConstantParams.buildAuthQuery(context),
                String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        handleResponse(s);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A failure only closes the loading dialog and shows no message.
                        LoadingDialog.dismiss();
                    }

                    void handleResponse(String response) {
                        LoadingDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int structureCode = jsonObject.optInt("rs_code");
                            String msg = jsonObject.optString("rs_msg");
                            String detailsContent = jsonObject.optString("details");
                            if (structureCode == 1000) {
                                detailsContent = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), detailsContent);
                                Log.e("LoanInfoFillActivity", detailsContent);
                                JSONObject json = new JSONObject(detailsContent);
                                // bind_type picks the next screen: 2 opens order details and
                                // closes this one, 0 or 1 open bank binding with the reply's list
                                // and keep this screen, and any other value shows the msg field.
                                int bind_type = json.optInt("bind_type");
                                int order_id = json.optInt("order_id");
                                String msg1 = json.optString("msg");
                                if (bind_type == 2) {
                                    Intent intent = new Intent(context, OrderDetailsAPIActivity.class);
                                    intent.putExtra("xd_id", xdId);
                                    intent.putExtra("order_id", order_id);
                                    intent.putExtra("uid", NetConstantParams.getUid(context));
                                    startActivity(intent);
                                    finish();
                                } else if (bind_type == 0 || bind_type == 1) {
                                    // getJSONArray throws when list is absent; the catch below
                                    // swallows it and no screen opens.
                                    JSONArray array = json.getJSONArray("list");
                                    Gson gson = new Gson();
                                    // Gson builds an ArrayList for a List type by default, which
                                    // the ArrayList assignment and the list extra rely on.
                                    ArrayList<AuthBank> lists = gson.fromJson(array.toString(), new TypeToken<List<AuthBank>>() {
                                    }.getType());
                                    Intent intent = new Intent(LoanInfoFillActivity.this, BindBankActivity.class);
                                    intent.putExtra("xd_id", xdId);
                                    // The order id goes under the key id here but under order_id
                                    // for the details screen.
                                    intent.putExtra("id", order_id);
                                    intent.putExtra("list", lists);
                                    intent.putExtra("bind_type", bind_type);
                                    startActivity(intent);
                                } else {
                                    showMessage(msg1);
                                }
                            } else {
                                showMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
        );

        request.setParseJson(false);
        LoadingDialog.show(context, false);
        request.addEncryptedData(NetConstantParams.getSignKey(context), map);
        VolleyManager.addRequest(request, null);
    }

    /**************
     * 条件列表点击
     ******************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes authList directly because the adapter was built on this same list
        // object.
        AuthInfor authInfor = authList.get(position);
        // Only items with status 0 react; finished items and unknown idents do nothing.
        if (authInfor.getStatus() == 0) {

            if (("base_info").equals(authInfor.getIdent())) {   // 基本信息
                Intent intent = new Intent(this, DynamicFormActivity.class);
                intent.putExtra("ident", authList.get(position).getIdent());
                intent.putExtra("xd_id", xdId);
                intent.putExtra("is_h5", isH5);
                intent.putExtra("institutionName", institutionName);
                startActivity(intent);
            } else if (("zmop").equals(authInfor.getIdent())) {   // 芝麻信用
                // Every SDK item and more_info is blocked until base_info is done; base_info
                // itself has no gate.
                if (isBaseInfoDone()) {
                    // Uses the tel read from preferences in initData.
                    HDAuthSdk.getInstance().authZmByPhone(tel);
                } else {
                    showMessage("请先完成基本信息");
                }
            } else if (("jd").equals(authInfor.getIdent())) {   // 京东认证
                if (isBaseInfoDone()) {
                    HDAuthSdk.getInstance().authModule("jd");
                } else {
                    showMessage("请先完成基本信息");
                }
            } else if (("taobao").equals(authInfor.getIdent())) {  // 淘宝认证

                if (isBaseInfoDone()) {
                    HDAuthSdk.getInstance().authModule("taobao");
                } else {
                    showMessage("请先完成基本信息");
                }
            } else if (("mobile").equals(authInfor.getIdent())) {   // 运营商认证

                if (isBaseInfoDone()) {
                    // userName and idCard come from the stored User JSON; they stay null if it was
                    // never saved or failed to parse.
                    HDAuthSdk.getInstance().authMobile(tel, userName, idCard);
                } else {
                    showMessage("请先完成基本信息");
                }
            } else if (("more_info").equals(authInfor.getIdent())) {  // 更多信息

                if (isBaseInfoDone()) {
                    // more_info also needs the first SDK item in list order to be done;
                    // checkAuthPrerequisites shows its own message when it is not.
                    if (checkAuthPrerequisites()) {
                        Intent intent = new Intent(this, DynamicFormActivity.class);
                        intent.putExtra("ident", authList.get(position).getIdent());
                        intent.putExtra("xd_id", xdId);
                        intent.putExtra("institutionName", institutionName);
                        intent.putExtra("is_h5", isH5);
                        startActivity(intent);
                    }
                } else {
                    showMessage("请先完成基本信息");
                }
            }

        }
    }

    /**
     * 基本信息是否已完成（列表中没有基本信息时视为已完成）
     */
    private boolean isBaseInfoDone() {
        // The first base_info entry decides; with none in the list the result stays true.
        boolean isDown = true;
        for (int i = 0; i < authList.size(); i++) {
            AuthInfor infor = authList.get(i);
            if (infor.getIdent().equals("base_info")) {
                isDown = infor.getStatus() == 1;
                break;
            }
        }
        return isDown;
    }

    /**
     * 检查列表中第一项京东/运营商/淘宝/芝麻认证是否已完成，未完成时提示
     */
    private boolean checkAuthPrerequisites() {
        // The loop stops at the first of jd, mobile, taobao or zmop; e.g. [base_info 1, mobile 1,
        // jd 0] returns true because jd is never reached. With none of them present it returns
        // true.
        boolean isCheckSuccess = true;
        for (int i = 0; i < authList.size(); i++) {
            AuthInfor infor = authList.get(i);
            if (infor.getIdent().equals("jd")) {
                if (infor.getStatus() != 1) {
                    isCheckSuccess = false;
                    showMessage("请先完成京东认证");
                }
                break;
            } else if (infor.getIdent().equals("mobile")) {
                if (infor.getStatus() != 1) {
                    isCheckSuccess = false;
                    showMessage("请先完成运营商认证");
                }
                break;
            } else if (infor.getIdent().equals("taobao")) {
                if (infor.getStatus() != 1) {
                    isCheckSuccess = false;
                    showMessage("请先完成淘宝认证");
                }
                break;
            } else if (infor.getIdent().equals("zmop")) {
                if (infor.getStatus() != 1) {
                    isCheckSuccess = false;
                    showMessage("请先完成芝麻信用认证");
                }
                break;
            }
        }
        return isCheckSuccess;
    }

}
