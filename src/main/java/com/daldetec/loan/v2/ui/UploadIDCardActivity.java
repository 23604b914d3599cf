package com.daldetec.loan.v2.ui;

import android.os.Bundle;

import com.daldetec.loan.common.BankCardNavigator;
import com.daldetec.loan.ui.PersonalInfoActivity;

/**
 * 上传身份证照片 (个人资料的第二步); 完成后继续招行存管账户的绑卡流程
 */
public class UploadIDCardActivity extends PersonalInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("current_tab_step")) {
            getIntent().putExtra("current_tab_step", 2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCode(int step) {
        if (step > 2) {
            BankCardNavigator.getInstance().onActivityStarted(this);
            finish();
        } else {
            super.onCode(step);
        }
    }
}
