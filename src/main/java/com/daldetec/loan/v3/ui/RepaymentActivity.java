package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 还款: 显示本月应还 (GetCurrentMonthRepayment), 立即还款 (SubRepaymentV2)
 */
public class RepaymentActivity extends BaseActivity {

    private TextView amountText;
    private TextView dateText;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_repayment);
        initTitleBar();
        amountText = (TextView) findViewById(R.id.repayment_amount);
        dateText = (TextView) findViewById(R.id.repayment_date);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repay();
            }
        });
        loadRepayment();
    }

    @Override
    protected String getPageTitle() {
        return "还款";
    }

    private void loadRepayment() {
        registerActivity();
        configManager.request(this, ApiEndpoints.getInstance().getCurrentMonthRepaymentUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void divisionSystemProcess(int code, String result) {
                unregisterActivity();
                try {
                    JSONObject content = new JSONObject(result).getJSONObject("Content");
                    amount = content.optString("Amount", "0");
                    amountText.setText(amount + "元");
                    dateText.setText(content.optString("RepaymentDate"));
                } catch (Exception e) {
                    appTracker.showMessage("暂无待还款");
                }
            }
        });
    }

    private void repay() {
        if (amount == null || Double.parseDouble(amount) <= 0) {
            appTracker.showMessage("暂无待还款");
            return;
        }
        registerActivity();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("Amount", amount);
        configManager.request(this, ApiEndpoints.getInstance().subRepaymentV2Url, params, new ProcessCallback() {
            @Override
            public void divisionSystemProcess(int code, String result) {
                unregisterActivity();
                try {
                    appTracker.showMessage(new JSONObject(result).optString("ResultMessage", code == 0 ? "还款成功" : "还款失败"));
                } catch (Exception ignored) {
                }
                loadRepayment();
            }
        });
    }
}
