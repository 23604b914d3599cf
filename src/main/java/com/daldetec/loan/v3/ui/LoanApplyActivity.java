/*
 * Screen where the user enters a loan amount and picks a repayment period, sees the computed
 * monthly repayment and balance, and then moves on to a submit screen. On a fresh start it fetches
 * the rate list from the server, fills the period spinner and asks the FeeCalculator to fetch a
 * script from the rate URL. When that script reports ready, and whenever the amount text or the
 * selected period changes, recalcFee asks for a calculation, and the result comes back through
 * onResult into payFeeResult. An estimated usable amount from AmountLoader pre-fills the amount
 * field, and the next-step button checks the amount against that value and against a
 * server-supplied minimum before it navigates.
 */
package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.callback.RunnableTextWatcher;
import com.daldetec.loan.common.AmountLoader;
import com.daldetec.loan.common.FeeCalculator;
import com.daldetec.loan.model.PayFeeResult;
import com.daldetec.loan.model.Rates;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.verify.CountUpAnimator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanApplyActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        FeeCalculator.PayFeeCallback, FeeCalculator.ScriptListener {
    private Spinner loanPeriodSpinner;
    private TextView repaymentPerMonthText;
    private TextView usableAmountText;
    private EditText loanAmountInput;
    private TextView balanceText;
    private TextView balanceLabelText;

    private FeeCalculator presenter;
    private ArrayList<Rates> rates;
    private PayFeeResult payFeeResult;
    private String rateHtmlUrl;
    private String aprLabel;
    /**
     * Truncated value from the AmountLoader callback. It starts at 0, so checkUsableAmount rejects
     * every positive amount until that callback has run.
     */
    private int usableAmount;
    /**
     * Zero means the minimum has not been fetched yet. After a fetch it is kept at least 1, so the
     * fetch runs at most once per instance; it is not saved in instance state, so recreation
     * fetches it again.
     */
    private int minAmount;
    /**
     * Defaults to 2 when no extra is given. Role 2 selects the quick rate lists and the OnceAmount
     * minimum, and any other value selects the pay rate lists and TransitionAmount.
     */
    private @UserRole int userRole;

    /**
     * The role travels as the same extra key that onCreate and onSaveInstanceState use.
     */
    public static void launch(Context from, @UserRole int userRole) {
        Intent intent = new Intent(from, LoanApplyActivity.class);
        intent.putExtra("extra_user_role", userRole);
        from.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "借款申请";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; presenter is set in onCreate before anything else can
        // fail, so it is non-null here.
        presenter.release();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ppd_activity_loan_apply);

        initTitleBar();

        // This activity is passed for all three constructor arguments, so it receives both the fee
        // results and the script ready/failed events.
        presenter = new FeeCalculator(this, this, this);
        usableAmountText = (TextView) findViewById(R.id.usableAmount);

        loanPeriodSpinner = (Spinner) findViewById(R.id.loanPeriodSpinner);
        loanPeriodSpinner.setOnItemSelectedListener(this);
        repaymentPerMonthText = (TextView) findViewById(R.id.repaymentPerMonth);
        loanAmountInput = (EditText) findViewById(R.id.loanAmount);
        balanceLabelText = (TextView) findViewById(R.id.balanceLabel);
        balanceText = (TextView) findViewById(R.id.balance);
        findViewById(R.id.nextStepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndNext();
            }
        });
        findViewById(R.id.periodRepaymentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepaymentPlan();
            }
        });

        // A restored instance reuses the saved rates, but the presenter is new, so showRates
        // fetches the script again. If the instance was saved before the rates arrived, rates is
        // null and the load starts over.
        if (savedInstanceState == null) {
            userRole = getIntent().getIntExtra("extra_user_role", 2); // 页面参数
            resetInputs();
            loadRates();
        } else {
            userRole = savedInstanceState.getInt("extra_user_role", 2);
            rateHtmlUrl = savedInstanceState.getString("key_script_url");
            rates = savedInstanceState.getParcelableArrayList("key_rates");
            payFeeResult = savedInstanceState.getParcelable("key_pay_fee");
            if (rates == null) {
                resetInputs();
                loadRates();
            } else {
                showRates();
            }
        }
        // Runs on both paths; its callback replaces whatever amount is in the field with the
        // usable amount.
        subscribeUsableAmount();

        loanAmountInput.addTextChangedListener(new RunnableTextWatcher(new Runnable() {
            @Override
            public void run() {
                recalcFee();
            }
        }) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Dropping the old result as soon as the text starts changing blocks navigation
                // and the repayment plan until a calculation for the new amount succeeds.
                payFeeResult = null; // 清除上次试算结果
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_user_role", userRole);
        outState.putString("key_script_url", rateHtmlUrl);
        outState.putParcelableArrayList("key_rates", rates);
        outState.putParcelable("key_pay_fee", payFeeResult);
    }

    /**
     * Shows the prompt text and clears the balance views; payFeeResult is left as it is.
     */
    private void resetInputs() {
        repaymentPerMonthText.setText("请输入借款金额");
        balanceText.setText(null);
        balanceLabelText.setText(null);
    }

    private void subscribeUsableAmount() { // 获取预估可用余额&初始化借款金额
        AmountLoader.getInstance().requestLocation(this, new AmountLoader.LocationCallback() {
            @Override
            public void onLocationChanged(double usableAmount, double yieldRate,
                                          double advance) {
                // Counts up to the value over 1000 ms. The cast truncates, so 5000.75 becomes 5000
                // in both the display and the field.
                new CountUpAnimator(usableAmountText, (int) usableAmount, 1000L).start();
                LoanApplyActivity.this.usableAmount = (int) usableAmount;
                loanAmountInput.setText("" + LoanApplyActivity.this.usableAmount);
                // Moves the cursor to the end of the text that was just set.
                try {
                    loanAmountInput.setSelection(loanAmountInput.length());
                } catch (Exception e) {
                }
            }
        }, false);
    }

    /**
     * Any response whose requestId is not 0, any JSON parse failure and any network error closes
     * the screen, so the spinner is only filled on success.
     */
    private void loadRates() {
        showLoading();

        Map<String, String> params = new HashMap<>(1);
        params.put("RateVersion", "1");
        apiClient.sendWithErrorCallback(this, ApiEndpoints.getInstance().ratesUrl, params,
                new ProcessCallback() {
                    @Override
                    public void onResponse(int requestId, String response) {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (requestId == 0) {
                                // ### 0. 解析rate ###
                                parseRates(json);
                            } else {
                                appTracker.showWarning(json.getString("message"));
                                finish();
                            }
                        } catch (JSONException e) {
                            appTracker.showWarning("数据加载失败");
                            finish();
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void error(VolleyError volleyError) {
                        finish();
                    }
                });
    }

    /**
     * The chosen field holds a JSON string that fastjson turns into a list. For example, role 2
     * with InitQuickPay missing or 1 reads QuickPayRates, and with 0 reads QuickRates; other roles
     * read PayRates or Rates by InitPay. A missing key throws JSONException, which loadRates
     * reports before finishing.
     */
    private void parseRates(JSONObject json) throws JSONException {

        rates = JSON.parseObject(
                userRole == 2 ?
                        json.getString(json.optInt("InitQuickPay", 1) == 1 ?
                                "QuickPayRates" : "QuickRates")
                        :
                        json.getString(json.optInt("InitPay", 1) == 1 ? "PayRates" : "Rates")
                ,
                new TypeReference<ArrayList<Rates>>() {
                }.getType());
        rateHtmlUrl = json.getString("RateHtmlUrl");
        aprLabel = json.getString("AprLabel");

        showRates();
    }

    /**
     * The ArrayAdapter shows each Rates item through its toString.
     */
    private void showRates() {
        loanPeriodSpinner.setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rates));

        presenter.fetchScript(rateHtmlUrl);
    }

    /**
     * Only after the script is ready can the first calculation run on the amount already typed.
     */
    @Override
    public void onReady() {
        recalcFee();
    }

    /**
     * Without the script no fee can be computed, so the screen closes.
     */
    @Override
    public void onFailed() {
        appTracker.showError("数据获取异常，请重试！");
        finish();
    }

    @Override
    public void onResult(@Nullable PayFeeResult data) {
        // A null result also clears the stored result, so the next step and the repayment plan do
        // nothing until a later calculation succeeds.
        if (data == null) {
            payFeeResult = null;
            showFeeError();
        } else {
            payFeeResult = data;
            repaymentPerMonthText.setText(data.monthlyPayment);
            balanceText.setText(data.balance);
            balanceLabelText.setText(data.balanceLabel);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        recalcFee();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Empty text, text that is not a whole number (such as "12a" or "3000000000", which overflows
     * int), and values of zero or less only reset the views. The raw string, not the parsed
     * number, goes to the calculator.
     */
    private void recalcFee() {
        final String amountStr = loanAmountInput.getText().toString();
        final Integer amount = parseAmount(amountStr);
        if (TextUtils.isEmpty(amountStr) || amount == null || amount <= 0) {
            resetInputs();
            return;
        }
        try {
            presenter.calculate(amountStr, (Rates) loanPeriodSpinner.getSelectedItem());
        } catch (IllegalStateException e) {
            Log.e("##", "", e);
        } catch (Exception e) {
            showFeeError();
        }
    }

    private void showFeeError() {
        appTracker.showError("费用计算失败");
        resetInputs();
    }

    /**
     * Integer.valueOf accepts a leading sign, so "+500" gives 500 and "-5" gives -5. Overflow or
     * any other bad text gives null instead of throwing.
     */
    @Nullable
    private static Integer parseAmount(String amountStr) {
        try {
            return Integer.valueOf(amountStr);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Zero and negative amounts pass this check and checkUsableAmount too; they are stopped in
     * checkMinAmount once minAmount is at least 1.
     */
    private void validateAndNext() {
        final String amountStr = loanAmountInput.getText().toString();
        final Integer amount = parseAmount(amountStr);
        if (TextUtils.isEmpty(amountStr) || amount == null) {
            appTracker.showError("请输入借款金额");
        } else {
            checkUsableAmount(amount, new Runnable() {
                @Override
                public void run() {
                    navigateToSubmit(amountStr);
                }
            });
        }
    }

    private void checkUsableAmount(final int amount, final Runnable onSuccess) {
        // For example, usable 5000 and amount 6000 shows the warning and stops here.
        if (usableAmount < amount) {
            appTracker.showWarning("借款金额必须不大于当前可用额度");
        } else {
            checkMinAmount(amount, onSuccess);
        }
    }

    /**
     * Example: role 2 with Content {OnceAmount: 1000} sets minAmount to 1000, then the recursive
     * call rejects 800 and runs the action for 1200. A missing field defaults to 500.
     */
    private void checkMinAmount(final int amount, final Runnable action) {
        if (minAmount > 0) {
            if (minAmount <= amount) {
                action.run();
            } else {
                appTracker.showError("借款金额必须不少于 " + minAmount + "元");
            }
        } else {
            showLoading(); // 从服务器读取minAmount
            ApiClient.getInstance().sendWithErrorCallback(this,
                    ApiEndpoints.getInstance().querySdkOfflineAmountUrl, new HashMap(0),
                    new ProcessCallback() {
                        @Override
                        public void onResponse(int requestCode, String response) {
                            hideLoading();
                            try {
                                JSONObject result = new JSONObject(response);
                                // When Result is not 0, the ResultMessage is shown and the method
                                // returns with minAmount still 0, so the next tap fetches again.
                                if (result.optInt("Result", -1) == 0 && result.has("Content")) {
                                    result = result.optJSONObject("Content");
                                    final int newMinAmount;
                                    switch (userRole) {
                                        case 2:
                                            newMinAmount =
                                                    result.optInt("OnceAmount", 500);
                                            break;
                                        default:
                                            newMinAmount =
                                                    result.optInt("TransitionAmount", 500);
                                    }

                                    minAmount = newMinAmount;
                                } else {
                                    appTracker
                                            .showError(result.getString("ResultMessage"));
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            // A parse exception leaves minAmount at 0. Raising it to 1 makes the
                            // recursive call take the compare branch instead of fetching again in
                            // a loop.
                            minAmount = Math.max(1, minAmount);
                            checkMinAmount(amount, action);
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void error(VolleyError error) {
                            // On a network error the action runs without any minimum check.
                            action.run();
                        }
                    });
        }
    }

    /**
     * Passes the balance text as currently shown. Nothing happens when no fee result is held, for
     * example while a new calculation is pending.
     */
    private void navigateToSubmit(String amountStr) {
        if (payFeeResult != null) {
            final Rates rate = (Rates) loanPeriodSpinner.getSelectedItem();
            LoanApplySubmitActivity.start(this, amountStr, balanceText.getText().toString(), userRole,
                    aprLabel, rate, payFeeResult);
        }
    }

    /**
     * Opens the schedule from the last fee result, and only when one is held.
     */
    private void showRepaymentPlan() {
        if (payFeeResult != null) {
            LoanPeriodRepaymentListActivity.start(this, payFeeResult.data);
        }
    }

    /**
     * Source retention, so the annotation only marks role ints in the source and is not kept in
     * class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserRole {

    }
}
