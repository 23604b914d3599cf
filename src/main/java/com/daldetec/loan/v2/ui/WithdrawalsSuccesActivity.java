/*
 * Shows the result screen after a loan request succeeds. The amount, installment count, repayment
 * and arrival texts come from the launching intent, and the payout bank account is fetched from
 * the server when the screen is created. Leaving by back press or by the home button records an
 * analytics click and then restarts the app at its home screen through restartToHome. Page entry
 * and exit are tracked in onStart and onStop under the same page key.
 */
package com.daldetec.loan.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsSuccesActivity extends BaseActivity {

    private TextView amountText;
    private TextView monthsText;
    private TextView repaymentText;
    private TextView arrivalText;

    private TextView bankNameText;
    private TextView bankNumberText;

    private ImageView backButton2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ppd_v2_activity_withdrawals_succes);
        initTitleBar();

        amountText = (TextView) findViewById(R.id.succes_amount);
        monthsText = (TextView) findViewById(R.id.succes_months);
        repaymentText = (TextView) findViewById(R.id.succes_repayment);
        arrivalText = (TextView) findViewById(R.id.succes_arrival);
        bankNameText = (TextView) findViewById(R.id.succes_bank_name);
        bankNumberText = (TextView) findViewById(R.id.succes_bank_number);

        // All four values arrive from the caller as ready-made strings, and only amount is checked
        // before they are displayed.
        String amount = getIntent().getStringExtra("amount");
        String months = getIntent().getStringExtra("months");
        String repayment = getIntent().getStringExtra("repayment");
        String arrival = getIntent().getStringExtra("arrival");

        // The bank account request is sent whether or not the intent carried an amount, so the
        // card row can fill in even when the block below is skipped.
        loadBankAccount();
        // With no amount, the summary texts stay as laid out, the page title is not set, and
        // neither the back listener nor the submit tint is applied.
        if(!TextUtils.isEmpty(amount)){
            amountText.setText(amount + "元");
            monthsText.setText(months + "期");
            repaymentText.setText(repayment);
            arrivalText.setText(arrival);

            pageTitle = "借款成功";
            // The in-page back icon routes to onBtnClick, so it tracks the same home click and
            // restarts the app.
            backButton2 = (ImageView) findViewById(R.id.back_btn);

            backButton2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    onBtnClick(view);
                }
            });

            View submit = findViewById(R.id.submit_btn);
            ThemeUtil.tintViewBackground(submit, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.track(Event.newWizBuilder("wiz_ctr_succ",
                Event.EventNames.pageView(), "发标成功页面-进入").build());
    }

    @Override
    protected void onStop() {
        EventTracker.track(Event.newWizBuilder("wiz_ctr_succ",
                Event.EventNames.pageQuit(), "发标成功页面-退出").build());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the click is tracked and the app is
        // restarted to home.
        super.onBackPressed();

        EventTracker.track(Event.newWizBuilder("wiz_ctr_succ",
                Event.EventNames.click("quit"), "发标成功页面-退出").bizId("-1").build());
        restartToHome();
    }

    @Override
    protected String getPageTitle() {
        return "易借通";
    }

    public void onBtnClick(View v){
        EventTracker.track(Event.newWizBuilder("wiz_ctr_succ",
                Event.EventNames.click("home"), "发标成功页面-回到首页").bizId("-1").build());
        restartToHome();
    }

    /**
     * Clears the stored isFirst flag, lets trackResume record state, then asks appTracker to
     * restart from this activity. Both exit paths rely on this same sequence.
     */
    private void restartToHome() {
        AppLifecycleTracker.saveBoolean("isFirst", false);
        trackResume();
        appTracker.restart(this);
    }

    private void loadBankAccount(){
        showLoading();

        Map<String, String> params = new HashMap<String, String>(0);
        apiClient.post(this, ApiEndpoints.getInstance().queryUserBankAccountUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int status, String responseString) {
                // The loading indicator is hidden before any parsing, so it closes on every
                // response whatever the status.
                hideLoading();
                try {
                    JSONObject result = new JSONObject(responseString);
                    if (status == 0) {
                        int length;
                        String cardNum = null;
                        String bankName = null;
                        JSONObject jsonObject;
                        // A missing Content or BankAccounts key throws JSONException, which is
                        // caught below and leaves the bank rows unchanged.
                        JSONArray bankList = result.getJSONObject("Content").getJSONArray("BankAccounts");
                        length = bankList.length();
                        for (int i = 0; i < length; i++) {
                            jsonObject = bankList.getJSONObject(i);
                            // Picks the first account whose BeUsedTag is the string 0. Later
                            // matches are ignored, and with no match nothing is displayed.
                            if ("0".equals(jsonObject.getString("BeUsedTag"))) {
                                cardNum = jsonObject.getString("CardNum");
                                bankName = jsonObject.getString("BankName");
                                break;
                            }
                        }
                        if (cardNum != null && bankName != null) {
                            bankNameText.setText(bankName);
                            cardNum = Md5Utils.decode(cardNum);
                            try {
                                // Masks the four characters just before the last four. For a
                                // 16-character number, positions 8 to 11 become ****, which keeps
                                // the first eight and the last four characters.
                                cardNum = new StringBuilder(cardNum).replace(cardNum.length() - 8, cardNum.length() - 4, "****").toString();
                            } catch (Exception e) {
                            }
                            bankNumberText.setText(cardNum);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
