package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v2.ui.BindBankCardActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户的银行卡: 没有可用的卡时去绑卡 (来自 H5 的补充信息时按 more 流程), 有卡时返回成功
 */
public class QueryBankBindsStatusActivity extends BaseActivity {

    public static void start(Context context, boolean fromMoreInfo) {
        Intent intent = new Intent(context, QueryBankBindsStatusActivity.class);
        intent.putExtra("from_more_info", fromMoreInfo);
        if (!(context instanceof android.app.Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loading);
        apiClient.request(this, ApiEndpoints.getInstance().queryUserBankAccountUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                boolean bound = false;
                try {
                    JSONArray accounts = new JSONObject(result).getJSONObject("Content").getJSONArray("BankAccounts");
                    for (int i = 0; i < accounts.length(); i++) {
                        bound |= "0".equals(accounts.getJSONObject(i).optString("BeUsedTag"));
                    }
                } catch (Exception ignored) {
                }
                if (bound) {
                    setResult(RESULT_OK);
                } else {
                    BindBankCardActivity.start(QueryBankBindsStatusActivity.this, getIntent().getBooleanExtra("from_more_info", false)
                            ? BindBankCardActivity.BindFrom.more : BindBankCardActivity.BindFrom.normal);
                }
                finish();
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                finish();
            }
        });
    }
}
