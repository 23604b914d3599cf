/*
 * Collects cardholder name, ID number, card number, reserved phone and SMS code for the bank
 * passed in as "authbank", and posts them to pushCardUrl. One method, requestBind, serves both
 * buttons: get_verify 1 asks for a verification code and starts a 60-second countdown, and
 * get_verify 0 submits the form with that code. validateInput gates both calls, and the
 * verify-code check applies only to the submit. On rs_code 1000 the encrypted details are
 * decrypted with the sign key to get order_id. The screen then opens ConfirmMoneyTermActivity or
 * OrderDetailsAPIActivity and finishes itself and the flow activities held on MyApplication.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.CountDownTimer;
import com.ixtetix.flashloan.utils.IdcardValidator;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindBankInfoActivity extends BaseActivity implements View.OnClickListener {

    ImageView backIv;
    TextView titleText;
    EditText nameEdit;
    EditText idCardEdit;
    EditText bankCardEdit;
    EditText phoneEdit;
    EditText verifyCodeEdit;
    Button submitButton;
    ArrayList<EditText> inputs;
    TextView getCodeText;
    TextView tipText;
    /**
     * Comes from the intent; requestBind reads its bank_code, so this must be set before any
     * request is sent.
     */
    AuthBank bank;
    Context context = this;
    /**
     * Context used for the uid, the auth query, the sign key and the loading dialog.
     */
    Context requestContext = this;
    private int xdId;
    /**
     * A value of 1 routes success to ConfirmMoneyTermActivity; the default -1 or any other value
     * routes to OrderDetailsAPIActivity.
     */
    private int confirmAmount;//判断跳转


    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        bank = (AuthBank) getIntent().getSerializableExtra("authbank");
        // Both extras default to -1 when absent.
        xdId = getIntent().getIntExtra("xd_id", -1);
        confirmAmount = getIntent().getIntExtra("confirm_amount", -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_info;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        tipText = (TextView) findViewById(R.id.tv_tip);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("绑定银行卡");
        tipText.setText("为了您能顺利收到借款，请绑定银行卡");
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard_no);
        bankCardEdit = (EditText) findViewById(R.id.et_bank_card_no);
        phoneEdit = (EditText) findViewById(R.id.et_phone_no);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verfi_no);
        getCodeText = (TextView) findViewById(R.id.tv_get_verfi_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
        backIv.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        inputs = new ArrayList<EditText>();
        inputs.add(nameEdit);
        inputs.add(idCardEdit);
        inputs.add(bankCardEdit);
        inputs.add(phoneEdit);
        inputs.add(verifyCodeEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.tv_get_verfi_code:
                // The code request skips the verify-code check. The timer starts before the
                // request, so the link is locked for the countdown even if the request fails.
                if (validateInput(1)) {
                    codeTimer.start();
                    requestBind(1);
                }
                break;
            case R.id.btn_submit:
                // The submit requires a verify code of 4 to 8 characters on top of the other
                // checks.
                if (validateInput(0)) {
                    requestBind(0);
                }

        }
    }

    private void requestBind(int getVerify) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", NetConstantParams.getUid(requestContext));
        map.put("xd_id", xdId);
        // 1 asks the server to send a code; 0 is the final submit, and only then is verify_code
        // added.
        map.put("get_verify", getVerify);
        map.put("bank_code", bank.getBank_code());
        map.put("user_name", nameEdit.getText().toString());
        map.put("bank_card", bankCardEdit.getText().toString());
        map.put("iden_card", idCardEdit.getText().toString());
        map.put("user_mobile", phoneEdit.getText().toString());
        if (getVerify == 0) {
            map.put("verify_code", verifyCodeEdit.getText().toString());
        }
        // The URL is pushCardUrl followed by the shared auth query built from the same context.
        PostRequest<String> request = new PostRequest<String>(NetConstantParams.pushCardUrl + NetConstantParams.buildAuthQuery(requestContext), String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(final Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            private void handleResponse(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    int rsCode = res.optInt("rs_code");
                    String string = res.optString("rs_msg");
                    String details = res.optString("details");
                    String encDetails = null;
                    // On success, details is AES-decrypted with the sign key into JSON. A missing
                    // order_id becomes 0 through optInt.
                    if (rsCode == 1000) {
                        encDetails = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(requestContext), details);
                        Log.e("BindBankInfoActivity", encDetails);
                        JSONObject detailObj = new JSONObject(encDetails);
                        int orderId = detailObj.optInt("order_id");
                        // The routing choice depends only on the confirm_amount extra read at
                        // start.
                        if (confirmAmount == 1) {
                            Intent intent = new Intent(BindBankInfoActivity.this, ConfirmMoneyTermActivity.class);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("xd_id", xdId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(BindBankInfoActivity.this, OrderDetailsAPIActivity.class);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("xd_id", xdId);
                            startActivity(intent);
                            // Each activity held on MyApplication is finished only if set, so
                            // earlier screens of the flow close behind the order details.
                            if (MyApplication.getInstance().loanInfoFillActivity != null) {
                                MyApplication.getInstance().loanInfoFillActivity.finish();
                            }
                            if (MyApplication.getInstance().bindBankInfoActivity != null) {
                                MyApplication.getInstance().bindBankInfoActivity.finish();
                            }
                            if (MyApplication.getInstance().bindBankActivity != null) {
                                MyApplication.getInstance().bindBankActivity.finish();
                            }
                            if (MyApplication.getInstance().orderDetailsApiActivity != null) {
                                MyApplication.getInstance().orderDetailsApiActivity.finish();
                            }
                        }
                        // Runs in both branches: this screen closes, along with any held
                        // bindBankActivity and dynamicFormActivity.
                        finish();
                        if (MyApplication.getInstance().bindBankActivity != null) {
                            MyApplication.getInstance().bindBankActivity.finish();
                        }
                        if (MyApplication.getInstance().dynamicFormActivity != null) {
                            MyApplication.getInstance().dynamicFormActivity.finish();
                        }

                    } else {
                        // Any code other than 1000 shows the server's rs_msg and leaves the form
                        // open for another try.
                        showToast(string);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        LoadingDialog.show(requestContext, false);
        request.addEncryptedData(NetConstantParams.getSignKey(requestContext), map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Counts down 60 seconds in 1-second ticks. The text shows whole seconds left, so 45500 ms
     * shows "45s", and onFinish restores the label and clickability.
     */
    private CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeText.setText(millisUntilFinished / 1000 + "s");
            getCodeText.setClickable(false);
        }

        @Override
        public void onFinish() {
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
        }
    };

    /**
     * Checks the fields in form order, shows a toast for the first failure and returns false. A
     * getCode of 0 also requires a valid verify code.
     */
    private boolean validateInput(int getCode) {
        String name = nameEdit.getText().toString();
        String idcard = idCardEdit.getText().toString();
        String bankNo = bankCardEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String verfiCode = verifyCodeEdit.getText().toString();
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            showToast("持卡人不能为空");
        } else if (name.length() < 2 || name.length() > 20 || PhoneUtil.containsIllegalChar(name.replace("。", "").replace(".", "")) || !PhoneUtil.isValidName(name.replace("。", "").replace(".", ""))) {
            showToast("请填写正确的持卡人");
        } else if (TextUtils.isEmpty(idcard)) {
            showToast("身份证号不能为空");
        } else if (!new IdcardValidator().isValidIdcard(idcard)) {
            showToast("请填写正确的身份证号");
        } else if (TextUtils.isEmpty(bankNo)) {
            showToast("银行卡号不能为空");
        } else if (bankNo.length() < 16 || bankNo.length() > 19 || bankNo.contains("000000")) {
            showToast("请输入16到19位银行卡号");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("预留手机号不能为空");
        } else if (!CheckPhone.isMobileNO(phone)) {
            showToast("请填写正确的预留手机号");
        } else if (getCode == 0) {
            if (TextUtils.isEmpty(verfiCode)) {
                showToast("验证码不能为空");
            } else if (verfiCode.length() < 4 || verfiCode.length() > 8) {
                showToast("请填写正确的验证码");
            } else {
                result = true;
            }
        } else {
            // Any other getCode is a code request, so the verify code isn't needed yet.
            result = true;
        }
        return result;
    }

}
