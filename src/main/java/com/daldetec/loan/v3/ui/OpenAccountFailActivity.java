package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.ui.BaseActivity;

/**
 * 存管账户开户失败
 */
public class OpenAccountFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_open_account_fail);
        initTitleBar();
        ((TextView) findViewById(R.id.message)).setText("开户未完成，请稍后重试");
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "开户失败";
    }
}
