package com.ixtetix.flashloan.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;

/**
 * 机构详情: 产品列表、借款计划、资讯和短信链接按机构 id 打开, 标题为机构名 (institutionName)。
 * 申请流程在产品与申请部分补全。
 */
public class PartnerDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_details;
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
        MyApplication.getInstance().partnerDetailsActivity = this;
        titleTv.setText(getIntent().getStringExtra("institutionName"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
