package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.util.PhoneValidator;
import com.daldetec.loan.model.Bank;
import com.daldetec.loan.model.TipsBank;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.maf.widget.RetryLoadDataSpinner;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the card number, bank and phone and registers the card. On success it fetches the
 * account-opening URL and hands off to BankWebViewActivity.
 */
public class BindBankCardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private TextView ownerNameView;
    private EditText cardNumberInput;
    private RetryLoadDataSpinner bankSpinner;
    private EditText phoneNumberInput;
    private TextView bindButton;
    private com.daldetec.loan.v2.ui.BindBankCardActivity.BankListAdapter bankAdapter;
    /**
     * Placeholder entry at spinner position 0. While it is selected, validateInput refuses to
     * submit.
     */
    private Bank selectedBank = new TipsBank();

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BindBankCardActivity.class));
    }

    @Override
    protected String getPageTitle() {
        return "绑定银行卡";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_bind_bank_card_new);
        initTitleBar();
        findViews();
        initForm();
    }

    private void initForm() {
        this.bankAdapter = new com.daldetec.loan.v2.ui.BindBankCardActivity.BankListAdapter(this);
        // Seeds the spinner with the placeholder so it has an item before the bank list arrives.
        this.bankAdapter.addItem(this.selectedBank);
        this.bankSpinner.setAdapter(this.bankAdapter);
        bindListeners();
        loadOwnerName();
        loadBanks();
    }

    private void findViews() {
        this.ownerNameView = (TextView) findViewById(R.id.bank_card_owner_name);
        this.cardNumberInput = (EditText) findViewById(R.id.bank_card_number);
        this.bankSpinner = (RetryLoadDataSpinner) findViewById(R.id.bank_spinner);
        this.phoneNumberInput = (EditText) findViewById(R.id.bank_card_phone_number);
        this.bindButton = (TextView) findViewById(R.id.bind_now);
    }

    private void bindListeners() {
        this.bankSpinner.setOnItemSelectedListener(this);
        this.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindBankCardActivity.this.bindCard();
            }
        });
        this.bankSpinner.setOnTryLoadDataListener(new RetryLoadDataSpinner.OnTryLoadDataListener() {
            @Override
            public void onTryLoadData(int id) {
                // Only retry id 1 reloads the bank list. Other ids are ignored.
                if (id == 1) {
                    BindBankCardActivity.this.loadBanks();
                }
            }
        });
    }

    private void loadOwnerName() {
        showLoading();
        this.apiClient.request(this, ApiEndpoints.getInstance().getUserDetailByUserIdUrl, new HashMap(), new ProcessCallback() {
            @Override
            public void onResponse(int state, String rawResp) {
                try {
                    BindBankCardActivity.this.hideLoading();
                    // hideLoading runs before parsing, so a malformed response still clears the
                    // indicator and is only logged.
                    BindBankCardActivity.this.showOwnerName(new JSONObject(rawResp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showOwnerName(JSONObject resp) {
        // Result 0 means success. A missing Result reads as -1 and falls through to the error
        // message, with a default text if ResultMessage is absent.
        if (resp.optInt("Result", -1) == 0) {
            this.ownerNameView.setText(resp.optJSONObject("Content").optString("realname"));
        } else {
            this.appTracker.showMessage(resp.optString("ResultMessage", "请求失败，请重试"));
        }
    }

    private void loadBanks() {
        showLoading();
        this.apiClient.request(this, ApiEndpoints.getInstance().queryMerchantBanksUrl, new HashMap(), new ProcessCallback() {
            @Override
            public void onResponse(int state, String rawResp) {
                BindBankCardActivity.this.hideLoading();
                BindBankCardActivity.this.onBanksLoaded(state, rawResp);
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                BindBankCardActivity.this.hideLoading();
                BindBankCardActivity.this.bankSpinner.onLoadFailed();
            }
        });
    }

    /**
     * Code 0 must carry Content.MerchantBanks. Any other code marks the spinner failed so the user
     * can retry.
     */
    private void onBanksLoaded(int resultCode, String rawResp) {
        com.alibaba.fastjson.JSONObject jsonResp = JSON.parseObject(rawResp);
        if (resultCode == 0) {
            List<Bank> banks = JSON.parseArray(jsonResp.getJSONObject("Content").getJSONArray("MerchantBanks").toString(), Bank.class);
            // setItems replaces the seeded list, so the placeholder is put back at position 0.
            banks.add(0, new TipsBank());
            this.bankAdapter.setItems(banks);
            this.bankSpinner.onLoadSucceeded();
            return;
        }
        this.bankSpinner.onLoadFailed();
        ToastHelper.getInstance(this).show(jsonResp.getString("ResultMessage"));
    }

    private void bindCard() {
        if (validateInput()) {
            String cardNumber;
            String phoneNumber;
            showLoading();
            try {
                // Card and phone numbers are sent as URL-encoded MD5 digests rather than as the
                // entered digits.
                cardNumber = URLEncoder.encode(Md5Utils.encode(this.cardNumberInput.getText().toString()));
                phoneNumber = URLEncoder.encode(Md5Utils.encode(this.phoneNumberInput.getText().toString()));
            } catch (Exception e) {
                Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("CardNum", cardNumber);
            params.put("BankID", this.selectedBank.getBankID());
            params.put("Mobile", phoneNumber);
            params.put("BeUsedTag", "0");
            this.apiClient.request(this, ApiEndpoints.getInstance().createGeneralSignUrl, params, new ProcessCallback() {
                @Override
                public void onResponse(int state, String rawResp) {
                    BindBankCardActivity.this.hideLoading();
                    BindBankCardActivity.this.onBindResult(state, rawResp);
                }
            }, new ErrorCallback() {
                @Override
                public void error(VolleyError error) {
                    BindBankCardActivity.this.hideLoading();
                }
            });
        }
    }

    /**
     * On success the account-opening URL is requested next. The server's ResultMessage is shown
     * whatever the code.
     */
    private void onBindResult(int resultCode, String rawResp) {
        try {
            if (resultCode == 0) {
                loadOpenAccountUrl();
            }
            this.appTracker.showMessage(new JSONObject(rawResp).optString("ResultMessage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadOpenAccountUrl() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("Version", "1");
        this.apiClient.request(this, ApiEndpoints.getInstance().authenticationInfoUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int state, String rawResp) {
                BindBankCardActivity.this.hideLoading();
                BindBankCardActivity.this.onOpenAccountUrlLoaded(state, rawResp);
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                BindBankCardActivity.this.hideLoading();
                Toast.makeText(BindBankCardActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                Log.d("##", "获取存管户银行页面地址失败 " + error.getMessage());
            }
        });
    }

    private void onOpenAccountUrlLoaded(int resultCode, String rawResp) {
        if (resultCode == 0) {
            try {
                openBankPage(new JSONObject(rawResp).optJSONObject("Content").optString("CmbOpenAccountURL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openBankPage(String url) {
        BankWebViewActivity.launchBankPage(this, url);
        // Closes this form so that going back from the bank page does not return to it.
        finish();
    }

    /**
     * Checks run in the order card number, bank, phone, and only the first failure is shown. The
     * card number is only checked for being empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(this.cardNumberInput.getText().toString())) {
            this.appTracker.showMessage(getResources().getString(R.string.ppd_bank_card_number_null));
        } else if (this.selectedBank instanceof TipsBank) {
            this.appTracker.showMessage(getResources().getString(R.string.ppd_bank_name_null));
        } else if (isPhoneNumberValid()) {
            return true;
        } else {
            this.appTracker.showMessage(getResources().getString(R.string.ppd_phone_number_error));
        }
        return false;
    }

    private boolean isPhoneNumberValid() {
        return PhoneValidator.isValidPhone(this.phoneNumberInput.getText().toString());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
        // Position 0 yields the placeholder TipsBank, which keeps submission blocked.
        this.selectedBank = this.bankAdapter.getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
