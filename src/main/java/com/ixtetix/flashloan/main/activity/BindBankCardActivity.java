/*
 * Shows or collects the bank card bound for a loan product. When a card record arrives in the
 * intent, initData fills the form and locks it, and hides the bind button. Otherwise the user
 * picks a bank in SelectBankListActivity (request code 100), and the result stores `bank` and its
 * name. The user then enters a card number, and onClick validates the form before submitBind posts
 * a signed, encrypted request. Name and ID number come from the user JSON saved in shared
 * preferences, and a response code of 1000 closes the screen.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.mine.bean.AuthInfor;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the Context for intents, shared-preference reads and the loading dialog.
     */
    private Context context = this;
    private static final String TAG = BindBankCardActivity.class.getSimpleName();
    private ImageView backIv;
    private TextView titleText;
    private TextView nameText;
    private TextView idNoText;
    private EditText phoneEdit;
    private TextView bankNameText;
    private TextView bankNoEdit;
    private TextView tipText;
    private Button bindButton;
    String authId;
    private int xdId;
    private int successFlag;
    private JSONObject userJson;
    /**
     * Set only by onActivityResult when a bank is chosen; submitBind reads its bank code.
     */
    AuthBank bank;
    AuthInfor.DataBean bankData;//银行卡数据

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // Defaults to 0 when the extra is absent; passed on to the bank list and sent as xd_id.
        xdId = getIntent().getIntExtra("xd_id", 0);
        successFlag = getIntent().getIntExtra("success", 0);
        // Null when the extra is absent, and initData uses that null to pick new-binding mode over
        // read-only display.
        bankData = (AuthInfor.DataBean) getIntent().getSerializableExtra("bankdata");
        authId = getIntent().getStringExtra("aid");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_card;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        nameText = (TextView) findViewById(R.id.tv_name);
        idNoText = (TextView) findViewById(R.id.tv_id_no);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        tipText = (TextView) findViewById(R.id.tv_bind_ok_tip);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        bankNoEdit = (EditText) findViewById(R.id.et_bank_no);
        bindButton = (Button) findViewById(R.id.btn_bind);

    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        bindButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleText.setText("绑定银行卡");
        // Read-only mode: the bind button is hidden, so submitBind can't be reached for an already
        // bound card.
        if (bankData != null) {
            tipText.setText("*已绑定银行卡暂不支持修改");
            bankNameText.setClickable(false);
            phoneEdit.setEnabled(false);//不可编辑
            bankNoEdit.setEnabled(false);
            bindButton.setVisibility(View.GONE);
            bankNameText.setText(bankData.getOpenbank());
            bankNoEdit.setText(bankData.getBank_card());
            phoneEdit.setText(bankData.getMobile());

        } else {
            tipText.setText("*请填写本人储蓄卡，用于收款或还款");

        }
        // The stored user string is parsed as an object whose nameValuePairs child holds username
        // and iden_card. If that child is missing, the toString call throws and the catch leaves
        // the fields blank.
        String userJsonStr = SPUtil.getString(context, "User", "", 2);
        if (!TextUtils.isEmpty(userJsonStr)) {
            try {

                userJson = new JSONObject(userJsonStr).optJSONObject("nameValuePairs");
                LogUtil.logLong(TAG, userJson.toString());
                nameText.setText(userJson.optString("username"));
                idNoText.setText(userJson.optString("iden_card"));
                // Runs after the bankData branch, so the stored "tel" value replaces any mobile
                // number shown from the card record.
                phoneEdit.setText(SPUtil.getString(context, "tel", "", 2));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.tv_bank_name://选择银行
                Intent intent = new Intent(context, SelectBankListActivity.class);
                intent.putExtra("xd_id", xdId);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_bind://绑定
                // Checks run in order and the first failure shows a toast; submitBind runs only
                // when the phone, bank and card number all pass.
                if (!CheckPhone.isMobileNO(phoneEdit.getText().toString().trim())) {
                    showToast("手机号错误");
                } else if (TextUtils.isEmpty(bankNameText.getText().toString())) {
                    showToast("请选择银行");
                } else if (TextUtils.isEmpty(bankNoEdit.getText().toString().trim())) {
                    showToast("银行卡号为空");
                } else {
                    submitBind();
                }


                break;

        }
    }

    private void submitBind() {
        // The signature is characters 8 to 23 of the MD5 of the seconds timestamp followed by the
        // sign key. If hashing throws, auth stays empty and the request is still sent.
        long tms = System.currentTimeMillis() / 1000;
        String sk = NetConstantParams.getSignKey(context);
        String temp = tms + sk;
        String auth = "";
        String auth_did = NetConstantParams.getDeviceIdOrDefault(context);
        try {
            auth = MD5Util.getMD5(temp).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // bindBankUrl is joined directly to the auth value, so it must end where that value
        // belongs; the timestamp, device id and uid follow as query parameters.
        String path = NetConstantParams.bindBankUrl + auth + "&auth_tms=" + tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(context);
        Map<String, Object> map = new HashMap<>();
        map.put("name", nameText.getText().toString());
        map.put("idcard", idNoText.getText().toString());
        map.put("phone", phoneEdit.getText().toString());
        map.put("bank_card", bankNoEdit.getText().toString());
        // The bank code is sent as a string through the empty-string concatenation.
        map.put("openbank", bank.getBankCode() + "");
        map.put("xd_id", xdId);
        map.put("aid", authId);
        PostRequest<String> request = new PostRequest<>(path, String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            private void handleResponse(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject reJson = new JSONObject(response);
                    int code = reJson.optInt("rs_code");
                    String msg = reJson.optString("rs_msg");
                    // Only rs_code 1000 closes the screen; any other code shows rs_msg. A body
                    // that isn't JSON is caught, and the dialog is already dismissed.
                    if (code == 1000) {
                        finish();

                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Raw parsing is turned off so onSuccess receives the body as a String, which
        // handleResponse casts.
        request.setParseJson(false);
        // The dialog is shown before the request is queued, and both onSuccess and onError dismiss
        // it.
        LoadingDialog.show(context, false);
        // The form map is encrypted with the same sign key used to build the auth signature.
        request.addEncryptedData(sk, map);
        VolleyManager.addRequest(request, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the bank list updates `bank`; a cancelled pick leaves the
        // earlier choice in place.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            bank = (AuthBank) data.getSerializableExtra("bank");
            bankNameText.setText(bank.getName());
        }
    }
}
