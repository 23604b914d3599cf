package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldetec.loan.v3.dialog.QqNumberDialog;

/**
 * QQ 认证: 显示填写 QQ 号的对话框, 保存成功时返回 RESULT_OK
 */
public class QQNumberInputActivity extends FragmentActivity implements QqNumberDialog.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            QqNumberDialog.showQqDialog(getSupportFragmentManager());
        }
    }

    /** 保存成功 */
    @Override
    public void onSaved() {
        setResult(RESULT_OK);
    }

    @Override
    public void onDismissed() {
        finish();
    }
}
