package com.ixtetix.flashloan.mine.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;

/**
 * 认证信息: 由"我的"和申请表单打开。认证各项在征信与个人资料部分补全。
 */
public class AuthInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_information;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        MyApplication.getInstance().authInformationActivity = this;
        titleTv.setText("认证信息");
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
