package com.ixtetix.flashloan.mine.activity;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;

/**
 * 认证信息: 由"我的"和申请表单打开。认证各项在征信与个人资料部分补全。
 */
public class AuthInformationActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_information;
    }

    @Override
    public void initData() {
        MyApplication.getInstance().authInformationActivity = this;
        initTitleBar("认证信息");
    }
}
